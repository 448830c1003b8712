/*
 * Carries one gift ride as strings: its ride id, the sender's id, name and image, and the gift
 * message. Each field starts null and gets a value only through its setter.
 */
package com.bradelia.pojo;

public class Giftride {
    private String ride_id, sender_id, sender_name, sender_img, gift_message;

    public String getRide_id() {
        return ride_id;
    }

    public void setRide_id(String ride_id) {
        this.ride_id = ride_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public String getSender_img() {
        return sender_img;
    }

    public void setSender_img(String sender_img) {
        this.sender_img = sender_img;
    }

    public String getGift_message() {
        return gift_message;
    }

    public void setGift_message(String gift_message) {
        this.gift_message = gift_message;
    }
}
