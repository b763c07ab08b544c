/*
 * Holds byte data for a main image, a thumbnail and enabled and disabled now-showing variants,
 * plus a linked ChannelSchedule, on top of BaseResource. Each setter stores the given array
 * reference, and each getter returns it unchanged.
 */
package unnamed;

public final class ResourceRecord extends BaseResource {
    private byte[] imageData, thumbnailData, nowShowingEnabledData, nowShowingDisabledData;
    private ChannelSchedule channel;

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    public byte[] getThumbnailData() {
        return thumbnailData;
    }

    public void setThumbnailData(byte[] thumbnailData) {
        this.thumbnailData = thumbnailData;
    }

    public byte[] getNowShowingEnabledData() {
        return nowShowingEnabledData;
    }

    public void setNowShowingEnabledData(byte[] nowShowingEnabledData) {
        this.nowShowingEnabledData = nowShowingEnabledData;
    }

    public byte[] getNowShowingDisabledData() {
        return nowShowingDisabledData;
    }

    public void setNowShowingDisabledData(byte[] nowShowingDisabledData) {
        this.nowShowingDisabledData = nowShowingDisabledData;
    }

    /**
     * setChannel must run first, or this throws NullPointerException.
     */
    public String getChannelName() {
        return channel.name;
    }

    public ChannelSchedule getChannel() {
        return channel;
    }

    public void setChannel(ChannelSchedule channel) {
        this.channel = channel;
    }
}
