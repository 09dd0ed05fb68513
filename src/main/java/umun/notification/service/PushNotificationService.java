/*
 * Stores a notification, sends it over the socket to the user's token topic, and then, only when
 * an FCM token is given, posts it to FCM. The stored row gets the current IST time and the data
 * map serialized as JSON.
 */
package umun.notification.service;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

import umun.core.util.DateUtil;
import umun.iam.model.Token;
import umun.iam.model.User;
import umun.iam.service.TokenService;
import umun.notification.model.entity.Notification;
import umun.notification.model.internal.InternalNotification;
import umun.notification.repository.NotificationJpaRepository;
import umun.socket.SocketMessageRoot;
import umun.socket.SocketMessageService;

@Service
public class PushNotificationService  {
	
	
	
	@Autowired
	private NotificationJpaRepository notificationJpaRepository;

	@Autowired
	private SocketMessageService socketMessageService;

	@Autowired
	private TokenService tokenService;

	/**
	 * Defaults to the given URL when no fcm.url property is set.
	 */
	@Value("${fcm.url:https://fcm.googleapis.com/fcm/send}")
	private String fcmUrl;

	@Async
	public void sendPush(String fcmToken,User user, InternalNotification internalNotification)
			throws JSONException, ClientProtocolException, IOException {
		ObjectMapper mapper = new ObjectMapper();
		notificationJpaRepository.saveAndFlush(new Notification(user,DateUtil.getCurrentTimeInIST(),internalNotification.title, internalNotification.body, internalNotification.type,
				mapper.writeValueAsString(internalNotification.data),internalNotification.type2));
		// Socket delivery comes before the token check, so users without an FCM token still get
		// the stored record and the socket message.
		sendOnSocket(user,internalNotification);
		if (fcmToken == null) 
			return;
		CloseableHttpClient client = HttpClientBuilder.create().build();
		HttpPost post = new HttpPost(fcmUrl);
		post.setHeader("Content-type", "application/json");
		post.setHeader("Authorization",
				"key=YOUR_FCM_SERVER_KEY");
		// The top-level message targets the single device token with high priority, and the title
		// and body go in the notification block.
		JSONObject message = new JSONObject();
		message.put("to", fcmToken);
		message.put("priority", "high");
		message.put("sound","enabled");
		JSONObject notification = new JSONObject();
		notification.put("title", internalNotification.title);
		notification.put("body", internalNotification.body);
		JSONObject data = new JSONObject();
		data.put("notification_foreground",true);
		// The whole notification is embedded as a JSON string, so the client has to parse this
		// field a second time.
		data.put("internal_notification", mapper.writeValueAsString(internalNotification));
		message.put("notification", notification);
		message.put("data", data);
		post.setEntity(new StringEntity(message.toString(), "UTF-8"));
		try {
			// Closing the response here, and the client in finally, releases the connection even
			// when execute throws.
			client.execute(post).close();
		} finally {
			client.close();
		}
	}
	
	@Async
	private void sendOnSocket(User user,InternalNotification internalNotification) {
		// Without a token for the user there is no topic to address, so nothing is sent.
		Token token = tokenService.getToken(user);
		if(token==null) 
			return;
		internalNotification.time = DateUtil.getCurrentTimeInIST();
		// The destination becomes /notification/ followed by the token, for example
		// /notification/abc for token abc.
		socketMessageService.send(SocketMessageRoot.NOTIFICATION, String.format("/%s",token.getToken()), internalNotification);
	}

}
