/*
 * Data model for one sticker item. Gson fills it from JSON, using the keys given in
 * @SerializedName, and it crosses Android component boundaries as a Parcelable through
 * StickerCreator. newDownloader chooses a single-file or multi-file downloader from channelType
 * and records the sticker's storage directory in localPath as a side effect. equals identifies a
 * sticker by jumpTarget when its channelType is 5 and by stickerKey otherwise.
 */
package com.bralerix.plugin.kika.model.app;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.bralerix.plugin.kika.download.DownloadManager;
import com.bralerix.plugin.kika.download.Downloader;
import com.bralerix.plugin.kika.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class Sticker implements Parcelable {

    /**
     * The Parcelable framework looks up this public static CREATOR field; StickerCreator builds
     * instances through the protected parcel constructor below.
     */
    public static final Parcelable.Creator<Sticker> CREATOR = new StickerCreator();

    public int id;

    /**
     * The JSON key differs from the Java name, so Gson maps sticker_key onto this field; the other
     * annotated fields follow the same pattern.
     */
    @SerializedName("sticker_key")
    public String stickerKey;

    public String name;

    public String icon;

    public String author;

    public String size;

    @SerializedName("zip_package")
    public String zipPackage;

    @SerializedName("hd_image")
    public String hdImage;

    @SerializedName("channel_type")
    public int channelType;

    @SerializedName("is_valid")
    public boolean isValid;

    @SerializedName("is_recommend")
    public boolean isRecommend;

    @SerializedName("is_top")
    public boolean isTop;

    @SerializedName("is_push_new")
    public boolean isPushNew;

    public int priority;

    public String description;

    public String jumpTarget;

    public List<String> previews;

    /**
     * newDownloader sets this to a store directory path derived from zipPackage or stickerKey,
     * depending on channelType.
     */
    public String localPath;

    public boolean hasDownload;

    public Sticker() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering or adding a field on
     * only one side shifts every later read onto the wrong data.
     */
    protected Sticker(Parcel in) {
        id = in.readInt();
        stickerKey = in.readString();
        name = in.readString();
        icon = in.readString();
        author = in.readString();
        size = in.readString();
        zipPackage = in.readString();
        hdImage = in.readString();
        channelType = in.readInt();
        // Each boolean is written as a one-element array, so a one-element array must be passed
        // here; readBooleanArray needs the lengths to match.
        boolean[] isValidTmp = new boolean[1];
        in.readBooleanArray(isValidTmp);
        isValid = isValidTmp[0];
        boolean[] isRecommendTmp = new boolean[1];
        in.readBooleanArray(isRecommendTmp);
        isRecommend = isRecommendTmp[0];
        boolean[] isTopTmp = new boolean[1];
        in.readBooleanArray(isTopTmp);
        isTop = isTopTmp[0];
        boolean[] isPushNewTmp = new boolean[1];
        in.readBooleanArray(isPushNewTmp);
        isPushNew = isPushNewTmp[0];
        priority = in.readInt();
        description = in.readString();
        jumpTarget = in.readString();
        // previews is replaced by a new non-null list, which readStringList then fills with the
        // written strings.
        previews = new ArrayList<>();
        in.readStringList(previews);
        localPath = in.readString();
        boolean[] hasDownloadTmp = new boolean[1];
        in.readBooleanArray(hasDownloadTmp);
        hasDownload = hasDownloadTmp[0];
    }

    /**
     * Create downloader by sticker {@link Sticker#channelType}
     */
    public static Downloader newDownloader(Context context, Sticker sticker) {
        // The method returns null for any channelType outside 1 to 4, for example 0 or 5, so
        // callers must handle a null downloader. It also overwrites the passed sticker's
        // localPath.
        Downloader downloader = null;
        switch (sticker.channelType) {
            // For type 1 the content is keyed by zipPackage. It downloads into a single cache
            // file, and the store directory is named from zipPackage.
            case 1:
                sticker.localPath = FileUtils.getStickerStoreDirPath(context, sticker.zipPackage);
                downloader = DownloadManager.getInstance().fetchDownloader(
                        sticker.zipPackage,
                        FileUtils.getStickerDownloadCacheFilePath(
                                context.getApplicationContext(),
                                sticker.zipPackage));
                break;
            // Types 2, 3 and 4 are keyed by stickerKey instead. They download into a cache
            // directory, and the previews list is passed as the set of files to fetch.
            case 2:
            case 3:
            case 4:
                sticker.localPath = FileUtils.getStickerStoreDirPath(
                        context.getApplicationContext(),
                        sticker.stickerKey);
                downloader = DownloadManager.getInstance().fetchMultiFileDownloader(
                        sticker.stickerKey,
                        FileUtils.getStickerDownloadCacheDirPath(
                                context.getApplicationContext(),
                                sticker.stickerKey),
                        sticker.previews);
                break;
            // For other types localPath is left untouched and no downloader is created.
            default:
                break;
        }

        return downloader;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null and for any object that is not a Sticker, so both cases
        // return false here.
        if (!(o instanceof Sticker)) {
            return false;
        }

        Sticker other = (Sticker) o;
        if (other == null) {
            return false;
        }
        // The check reads only this object's channelType. For type 5, two stickers whose
        // jumpTarget values are both null or empty count as equal, for example null and "".
        // Otherwise the strings must match exactly.
        if (channelType == 5) {
            return (TextUtils.isEmpty(jumpTarget) && TextUtils.isEmpty(other.jumpTarget))
                    || (!TextUtils.isEmpty(jumpTarget)
                    && jumpTarget.equals(other.jumpTarget));
        }
        // For every other type, stickerKey decides by the same rule. As a result, two stickers
        // that both lack a key compare equal whatever their other fields hold.
        return (TextUtils.isEmpty(stickerKey) && TextUtils.isEmpty(other.stickerKey))
                || (!TextUtils.isEmpty(stickerKey) && stickerKey.equals(other.stickerKey));
    }

    @Override
    public String toString() {
        return "Sticker{" +
                "id='" + id + '\'' +
                ", stickerKey='" + stickerKey + '\'' +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", author=" + author +
                ", size='" + size + '\'' +
                ", zipPackage='" + zipPackage + '\'' +
                ", hdImage='" + hdImage + '\'' +
                ", channelType='" + channelType + "'" +
                ", isValid='" + isValid + "'" +
                ", isRecommend='" + isRecommend + "'" +
                ", isTop='" + isTop + "'" +
                ", isPushNew='" + isPushNew + "'" +
                ", priority='" + priority + "'" +
                ", description='" + description + "'" +
                ", jumpTarget='" + jumpTarget + "'" +
                ", previews='" + previews + "'" +
                ", localPath='" + localPath + "'" +
                ", hasDownload='" + hasDownload + "'" +
                '}';
    }

    /**
     * The write order must mirror the parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(stickerKey);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(author);
        dest.writeString(size);
        dest.writeString(zipPackage);
        dest.writeString(hdImage);
        dest.writeInt(channelType);
        // Each boolean is wrapped in a one-element array to pair with the readBooleanArray calls
        // in the parcel constructor.
        dest.writeBooleanArray(new boolean[]{isValid});
        dest.writeBooleanArray(new boolean[]{isRecommend});
        dest.writeBooleanArray(new boolean[]{isTop});
        dest.writeBooleanArray(new boolean[]{isPushNew});
        dest.writeInt(priority);
        dest.writeString(description);
        dest.writeString(jumpTarget);
        dest.writeStringList(previews);
        dest.writeString(localPath);
        dest.writeBooleanArray(new boolean[]{hasDownload});
    }
}
