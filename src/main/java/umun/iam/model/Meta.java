/*
 * JPA mapped superclass that gives entities a generated id plus audit data: who created and last
 * modified the row, when, from which device, and two soft-delete flags. The creator and modifier
 * are User references kept out of JSON. Flattened name and id getters expose them instead and
 * return placeholders when unset. name is @Transient, never stored, and only the two-argument
 * constructor or setName fills it.
 */
package umun.iam.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

@MappedSuperclass
public class Meta {
    /**
     * Assigned by the persistence provider under the AUTO strategy when the entity is saved; the
     * boxed Long stays null before that.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @ApiModelProperty(hidden = true)
    /**
     * Id of the entity
     */
    protected Long id;
    /**
     * User created
     */
    @JsonIgnore
    @ApiModelProperty(hidden = true)
    @OneToOne(cascade = {javax.persistence.CascadeType.DETACH})
    @JoinColumn(name = "created_by_id", nullable = true)
    private User createdBy;
    /**
     * Time entity is created
     */
    @JsonFormat(pattern = "dd MMM yyyy HH:mm:ss", timezone = "IST")
    @Column
    @ApiModelProperty(hidden = true)
    private Date createTime;

    /**
     * The 'No Info' default lives only in the column DDL; the Java field itself starts as null.
     */
    @Column(nullable = true, columnDefinition = "varchar(255) default 'No Info'")
    private String createdByDeviceInfo;

    /**
     * User who last modified
     */
    @JsonIgnore
    @OneToOne(cascade = CascadeType.DETACH)
    @JoinColumn(name = "modified_by_id", nullable = true)
    @ApiModelProperty(hidden = true)
    private User modifiedBy;
    /**
     * Last modification time
     */
    @JsonFormat(pattern = "dd MMM yyyy HH:mm:ss", timezone = "IST")
    @Column
    @ApiModelProperty(hidden = true)
    private Date modificationTime;

    /**
     * modified by device
     */
    @Column(nullable = true, columnDefinition = "varchar(255) default 'No Info'")
    private String modifiedByDeviceInfo;

    /**
     * Flag to avoid deletion of the entity from database.
     */
    @Column(columnDefinition = "boolean default false")
    @ApiModelProperty(hidden = true)
    private boolean deleted;

    /**
     * Separate from deleted and hidden from JSON; the copy constructor carries it over along with
     * deleted.
     */
    @Column(columnDefinition = "boolean default false")
    @JsonIgnore
    private boolean permanentDeleted;
    /**
     * Not mapped to any column, so a value set here is lost when the entity is reloaded.
     */
    @Transient
    private String name;

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * No argument constructor
     */
    public Meta() {
    }

    /**
     * Sets only id and name; audit references and times stay null and both flags stay false.
     */
    public Meta(Long id,  String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Leaves id null so it is generated on persist; device info and permanentDeleted keep their
     * defaults.
     */
    public Meta(User createdBy, Date createTime, User modifiedBy, Date modificationTime,
                boolean deleted) {
        this.createdBy = createdBy;
        this.createTime = createTime;
        this.modifiedBy = modifiedBy;
        this.modificationTime = modificationTime;
        this.deleted = deleted;
    }

    /**
     * Same as the constructor above but also sets the id.
     */
    public Meta(Long id, User createdBy, Date createTime, User modifiedBy, Date modificationTime,
                boolean deleted) {
        this.createdBy = createdBy;
        this.createTime = createTime;
        this.modifiedBy = modifiedBy;
        this.modificationTime = modificationTime;
        this.deleted = deleted;
        this.id = id;
    }

    /**
     * Copies the audit fields, device info and both delete flags, but not id or name. Creator and
     * modifier are the same User references, not clones.
     */
    public Meta(Meta meta) {
        createdBy = meta.createdBy;
        createTime = meta.createTime;
        modifiedBy = meta.modifiedBy;
        modificationTime = meta.modificationTime;
        deleted = meta.deleted;
        permanentDeleted = meta.permanentDeleted;
        createdByDeviceInfo = meta.createdByDeviceInfo;
        modifiedByDeviceInfo = meta.modifiedByDeviceInfo;

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public User getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public User getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(User modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public Date getModificationTime() {
        return modificationTime;
    }

    public void setModificationTime(Date modificationTime) {
        this.modificationTime = modificationTime;
    }

    public boolean isPermanentDeleted() {
        return permanentDeleted;
    }

    public void setPermanentDeleted(boolean permanentDeleted) {
        this.permanentDeleted = permanentDeleted;
    }

    /**
     * Returns "-" instead of null when no creator is recorded; as a public getter it also shows up
     * as a JSON property.
     */
    public String getCreatedByName() {
        if (createdBy == null)
            return "-";
        return createdBy.getFullName();
    }

    /**
     * -1 stands for no creator, since the field itself is excluded from JSON.
     */
    public long getCreatedById() {
        if (createdBy == null)
            return -1;
        return createdBy.getId();
    }

    /**
     * Same "-" placeholder as getCreatedByName, for the last modifier.
     */
    public String getModifiedByName() {
        if (modifiedBy == null)
            return "-";
        return modifiedBy.getFullName();
    }

    /**
     * -1 stands for no modifier.
     */
    public long getModifiedById() {
        if (modifiedBy == null)
            return -1;
        return modifiedBy.getId();
    }

    public String getModifiedByDeviceInfo() {
        return modifiedByDeviceInfo;
    }

    public void setModifiedByDeviceInfo(String modifiedByDeviceInfo) {
        this.modifiedByDeviceInfo = modifiedByDeviceInfo;
    }

    public String getCreatedByDeviceInfo() {
        return createdByDeviceInfo;
    }

    public void setCreatedByDeviceInfo(String createdByDeviceInfo) {
        this.createdByDeviceInfo = createdByDeviceInfo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
