/*
 * Holds one message record for a mailbox-style list: sender and recipient names and images,
 * subject, body, label, a long date, thread links through parent_id and main_parent_id, and three
 * UI flags for read, checked and selected state. It is a plain bean with getters and setters, and
 * getSenderName is the one accessor whose name differs from the field it reads. Every field is a
 * String or a primitive, so with Serializable an instance can pass through Java serialization as a
 * whole.
 */
package com.fenmevel.regence.model;

import java.io.Serializable;

public class MessageListDetails implements Serializable{

    /**
     * to_username and from_username are separate fields from toUser and fromUser further down;
     * setting one pair never updates the other, so code must read the same pair it wrote.
     */
    private String to_username;
    private String from_username;
    private int flag;
    private int parent_id;
    private int main_parent_id;
    /**
     * Three independent booleans, all false on a new instance; nothing here ties checked, read and
     * selected state together.
     */
    private boolean ischecked;
    private boolean isMessageRead;
    private boolean isMessageSelected;
    private String message_id;
    private String label;
    private String subject;

    public String getTouser_image() {
        return touser_image;
    }

    public void setTouser_image(String touser_image) {
        this.touser_image = touser_image;
    }

    public String getFromuser_iamge() {
        return fromuser_iamge;
    }

    public void setFromuser_iamge(String fromuser_iamge) {
        this.fromuser_iamge = fromuser_iamge;
    }

    private String touser_image;
    private String fromuser_iamge;

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public int getMain_parent_id() {
        return main_parent_id;
    }

    public void setMain_parent_id(int main_parent_id) {
        this.main_parent_id = main_parent_id;
    }

    public boolean isMessageSelected() {
        return isMessageSelected;
    }

    public void setIsMessageSelected(boolean isMessageSelected) {
        this.isMessageSelected = isMessageSelected;
    }

    /**
     * ischecked() and getIschecked() both return the same field; setIschecked is its only writer.
     */
    public boolean ischecked() {
        return ischecked;
    }

    public String getTo_username() {
        return to_username;
    }

    public void setTo_username(String to_username) {
        this.to_username = to_username;
    }

    public String getFrom_username() {
        return from_username;
    }

    /**
     * date is a long and reads 0 until setDate is called.
     */
    private long date;

    public long getDate() {
        return date;
    }

    public boolean isMessageRead() {
        return isMessageRead;
    }

    public void setIsMessageRead(boolean isMessageRead) {
        this.isMessageRead = isMessageRead;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public boolean getIschecked() {
        return ischecked;
    }

    public void setIschecked(boolean ischecked) {
        this.ischecked = ischecked;
    }

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    private String body;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    private String toUser;

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    private String fromUser;

    public String getFromUser() {
        return fromUser;
    }

    public void setFrom_username(String from_username) {
        this.from_username = from_username;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    /**
     * Returns from_username, not fromUser, so a value given only to setFromUser leaves this null.
     */
    public String getSenderName() {
        return from_username;
    }
}
