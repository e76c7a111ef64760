/*
 * Holds one client record received as JSON, with all fifteen values kept as text. fromJson reads
 * each key with optString and hands the values, in a fixed order, to the full constructor. equals
 * and hashCode both cover every field, so two items match only when all fifteen texts are equal,
 * while isEmpty looks at clientId alone. Getters and setters expose each field directly.
 */
package com.evvirex.larkcore.request.Bean;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientListItem{
    private static String TAG = "ClientListItem";
    private String clientId;
    private String clientIp;
    private String clientName;
    private String clientMac;
    private String status;
    private String groupId;
    private String onlineCnt;
    private String lastOnlineDate;
    private String usedSeconds;
    private String createDate;
    private String updateDate;
    private String taskId;
    private String serverIp;
    private String preferPubOutIp;
    private String appliName;

    /**
     * optString yields empty text for a missing key and the value's text form otherwise, so a
     * numeric onlineCnt of 42 is stored as "42" and no field built here is null.
     */
    public static ClientListItem fromJson(JSONObject clientItemObject) throws JSONException{
        return  new ClientListItem(
            clientItemObject.optString("clientId"),
            clientItemObject.optString("clientIp"),
            clientItemObject.optString("clientName"),
            clientItemObject.optString("clientMac"),
            clientItemObject.optString("status"),
            clientItemObject.optString("groupId"),
            clientItemObject.optString("onlineCnt"),
            clientItemObject.optString("lastOnlineDate"),
            clientItemObject.optString("usedSeconds"),
            clientItemObject.optString("createDate"),
            clientItemObject.optString("updateDate"),
            clientItemObject.optString("taskId"),
            clientItemObject.optString("serverIp", ""),
            clientItemObject.optString("preferPubOutIp"),
            clientItemObject.optString("appliName")
        );
    }

    /**
     * Arguments are positional and all of type String, so their order must match the call in
     * fromJson; swapping two of them still compiles but stores the values under the wrong fields.
     */
    public ClientListItem(String clientId, String clientIp, String clientName, String clientMac, String status, String groupId, String onlineCnt, String lastOnlineDate, String usedSeconds, String createDate, String updateDate, String taskId, String serverIp, String preferPubOutIp, String appliName) {
        this.clientId = clientId;
        this.clientIp = clientIp;
        this.clientName = clientName;
        this.clientMac = clientMac;
        this.status = status;
        this.groupId = groupId;
        this.onlineCnt = onlineCnt;
        this.lastOnlineDate = lastOnlineDate;
        this.usedSeconds = usedSeconds;
        this.createDate = createDate;
        this.updateDate = updateDate;
        this.taskId = taskId;
        this.serverIp = serverIp;
        this.preferPubOutIp = preferPubOutIp;
        this.appliName = appliName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass instead of using instanceof means an instance of a subclass never
        // equals a plain ClientListItem.
        if (o == null || getClass() != o.getClass()) return false;
        ClientListItem that = (ClientListItem) o;
        // Each field is dereferenced, so every field of this object must be non-null; items from
        // fromJson meet this, while a null given to the constructor or a setter makes this throw
        // NullPointerException. The result is true only when no pair of fields differs.
        return !(!clientId.equals(that.clientId) ||
            !clientIp.equals(that.clientIp) ||
            !clientName.equals(that.clientName) ||
            !clientMac.equals(that.clientMac) ||
            !status.equals(that.status) ||
            !groupId.equals(that.groupId) ||
            !onlineCnt.equals(that.onlineCnt) ||
            !lastOnlineDate.equals(that.lastOnlineDate) ||
            !usedSeconds.equals(that.usedSeconds) ||
            !createDate.equals(that.createDate) ||
            !updateDate.equals(that.updateDate) ||
            !taskId.equals(that.taskId) ||
            !serverIp.equals(that.serverIp) ||
            !preferPubOutIp.equals(that.preferPubOutIp) ||
            !appliName.equals(that.appliName));
    }

    @Override
    public int hashCode() {
        // Uses the same fifteen fields as equals, so equal items give equal hashes; Objects.hash
        // accepts null fields.
        return Objects.hash(clientId, clientIp, clientName, clientMac, status, groupId, onlineCnt, lastOnlineDate, usedSeconds, createDate, updateDate, taskId, serverIp, preferPubOutIp, appliName);
    }

    /**
     * True for a null or empty clientId, whatever the other fields hold; an item parsed from JSON
     * without a clientId key reports empty because optString gave it empty text.
     */
    public boolean isEmpty() {
        return clientId == null || clientId.isEmpty();
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * Each setter changes a field used by equals and hashCode, so an item must not be changed
     * while it is a key in a hash map or a member of a hash set, or lookups stop finding it.
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientMac() {
        return clientMac;
    }

    public void setClientMac(String clientMac) {
        this.clientMac = clientMac;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getOnlineCnt() {
        return onlineCnt;
    }

    public void setOnlineCnt(String onlineCnt) {
        this.onlineCnt = onlineCnt;
    }

    public String getLastOnlineDate() {
        return lastOnlineDate;
    }

    public void setLastOnlineDate(String lastOnlineDate) {
        this.lastOnlineDate = lastOnlineDate;
    }

    public String getUsedSeconds() {
        return usedSeconds;
    }

    public void setUsedSeconds(String usedSeconds) {
        this.usedSeconds = usedSeconds;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getServerIp() {
        return serverIp;
    }

    /**
     * Passing null here breaks the non-null rule that equals relies on.
     */
    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getPreferPubOutIp() {
        return preferPubOutIp;
    }

    public void setPreferPubOutIp(String preferPubOutIp) {
        this.preferPubOutIp = preferPubOutIp;
    }

    public String getAppliName() {
        return appliName;
    }

    public void setAppliName(String appliName) {
        this.appliName = appliName;
    }
}
