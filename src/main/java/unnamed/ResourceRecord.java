package unnamed;

/**
 * Holds byte arrays by reference. The setters store the given array itself, so changes made by the
 * caller show through here.
 */
public final class ResourceRecord extends BaseResource {
    private byte[] imageData, thumbnailData, extraData, headerData;
    private ChannelSchedule info;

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

    public byte[] getExtraData() {
        return extraData;
    }

    public void setExtraData(byte[] extraData) {
        this.extraData = extraData;
    }

    public byte[] getHeaderData() {
        return headerData;
    }

    public void setHeaderData(byte[] headerData) {
        this.headerData = headerData;
    }

    /**
     * setInfo must run first, or this throws NullPointerException.
     */
    public String getInfoName() {
        return info.name;
    }

    public ChannelSchedule getInfo() {
        return info;
    }

    public void setInfo(ChannelSchedule info) {
        this.info = info;
    }
}
