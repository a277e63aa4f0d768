package air.co.id.netmediatama.NetMediatama.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProgramMenu {
    /**
     * 0 puts the menu in the "Current" tab of ProgramTabActivity, 1 in the "Classic" tab.
     */
    @JsonProperty("flag")
    private int flag;
    @JsonProperty("name")
    private String name;
    @JsonProperty("thumb")
    private String thumb;
    @JsonProperty("items")
    private ArrayList<ProgramChildMenu> items;

    public ProgramMenu() {

    }

    public int getFlag() {
        return flag;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public ArrayList<ProgramChildMenu> getItems() {
        return items;
    }
}
