package air.co.id.netmediatama.NetMediatama.model.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A program entry handed to ProgramListActivity in the "list" extra; built from the response
 * ProgramChildMenu of the same name.
 */
public class ProgramChildMenu implements Parcelable {
    private String id;
    private String name;
    private String thumb;

    public ProgramChildMenu(String id, String name, String thumb) {
        this.id = id;
        this.name = name;
        this.thumb = thumb;
    }

    protected ProgramChildMenu(Parcel in) {
        id = in.readString();
        name = in.readString();
        thumb = in.readString();
    }

    public static final Creator<ProgramChildMenu> CREATOR = new Creator<ProgramChildMenu>() {
        @Override
        public ProgramChildMenu createFromParcel(Parcel in) {
            return new ProgramChildMenu(in);
        }

        @Override
        public ProgramChildMenu[] newArray(int size) {
            return new ProgramChildMenu[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(thumb);
    }
}
