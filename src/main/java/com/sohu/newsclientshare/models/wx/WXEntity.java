package com.sohu.newsclientshare.models.wx;

/** A share read from the WeChat entry activity's intent. */
public class WXEntity {
    private String content;
    private String imgUrl;
    private String music;
    private String contentUrl;
    private boolean sendToGroup;
    private String filePath;
    private String sendLocalImageAndText;
    private String sendRemoteImageAndText;
    private String sendText;
    private String sendMusicAndText;
    private String sendVideo;
    private String videoUrl;
    private String sendImage;
    private byte[] imageByte;
    private String title;
    private String jsonShareRead;
    private String shareSourceID;
    private String shareSourceType;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getMusic() {
        return music;
    }

    public void setMusic(String music) {
        this.music = music;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public boolean isSendToGroup() {
        return sendToGroup;
    }

    public void setSendToGroup(boolean sendToGroup) {
        this.sendToGroup = sendToGroup;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSendLocalImageAndText() {
        return sendLocalImageAndText;
    }

    public void setSendLocalImageAndText(String sendLocalImageAndText) {
        this.sendLocalImageAndText = sendLocalImageAndText;
    }

    public String getSendRemoteImageAndText() {
        return sendRemoteImageAndText;
    }

    public void setSendRemoteImageAndText(String sendRemoteImageAndText) {
        this.sendRemoteImageAndText = sendRemoteImageAndText;
    }

    public String getSendText() {
        return sendText;
    }

    public void setSendText(String sendText) {
        this.sendText = sendText;
    }

    public String getSendMusicAndText() {
        return sendMusicAndText;
    }

    public void setSendMusicAndText(String sendMusicAndText) {
        this.sendMusicAndText = sendMusicAndText;
    }

    public String getSendVideo() {
        return sendVideo;
    }

    public void setSendVideo(String sendVideo) {
        this.sendVideo = sendVideo;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getSendImage() {
        return sendImage;
    }

    public void setSendImage(String sendImage) {
        this.sendImage = sendImage;
    }

    public byte[] getImageByte() {
        return imageByte;
    }

    public void setImageByte(byte[] imageByte) {
        this.imageByte = imageByte;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getJsonShareRead() {
        return jsonShareRead;
    }

    public void setJsonShareRead(String jsonShareRead) {
        this.jsonShareRead = jsonShareRead;
    }

    public String getShareSourceID() {
        return shareSourceID;
    }

    public void setShareSourceID(String shareSourceID) {
        this.shareSourceID = shareSourceID;
    }

    public String getShareSourceType() {
        return shareSourceType;
    }

    public void setShareSourceType(String shareSourceType) {
        this.shareSourceType = shareSourceType;
    }
}
