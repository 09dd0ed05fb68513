#!/usr/bin/env python3
"""Stand-in for Firebase Cloud Messaging's legacy HTTP endpoint (POST /fcm/send), for running the
service on a machine that cannot reach FCM. It takes the post as FCM would, checks that it names a
target ("to" or "registration_ids") and carries a notification with a title or body, appends what
it received as one JSON line to the record file, and answers with its own success and failure
counts. Nothing is delivered to any device.

Usage: python3 stubs/fcm_stub.py [port] [record file]   (defaults: 9099, fcm-received.jsonl)
"""
import json
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 9099
RECORD = sys.argv[2] if len(sys.argv) > 2 else "fcm-received.jsonl"
counter = iter(range(1, sys.maxsize))


class FcmHandler(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path != "/fcm/send":
            return self.answer(404, {"error": "not found"})
        try:
            message = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
        except ValueError:
            return self.answer(400, {"error": "request is not JSON"})
        if not isinstance(message, dict):
            return self.answer(400, {"error": "request is not a JSON object"})
        targets = [message["to"]] if message.get("to") else message.get("registration_ids") or []
        notification = message.get("notification")
        if not targets:
            results = [{"error": "MissingRegistration"}]
        elif not isinstance(notification, dict) or not (notification.get("title") or notification.get("body")):
            results = [{"error": "InvalidParameters"} for _ in targets]
        else:
            results = [{"message_id": "0:%d" % next(counter)} for _ in targets]
        failure = sum(1 for result in results if "error" in result)
        with open(RECORD, "a") as record:
            record.write(json.dumps({"time": time.strftime("%Y-%m-%d %H:%M:%S"),
                                     "authorization": self.headers.get("Authorization"),
                                     "message": message, "results": results}) + "\n")
        self.answer(200, {"multicast_id": next(counter), "success": len(results) - failure,
                          "failure": failure, "canonical_ids": 0, "results": results})

    def answer(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    print("FCM stand-in on http://localhost:%d/fcm/send, recording to %s" % (PORT, RECORD), flush=True)
    ThreadingHTTPServer(("127.0.0.1", PORT), FcmHandler).serve_forever()
