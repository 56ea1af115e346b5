package com.tordezo.teach.entity;

/**
 * One stream of a member in the AV room, as AvRoomControl tracks it: a camera entry (with the audio
 * flag) or a screen entry.
 */
public class CameraInfo {
    public String identifier;
    public String openId;
    public boolean cameraEnabled;
    public boolean audioEnabled;
    public boolean screenEnabled;
}
