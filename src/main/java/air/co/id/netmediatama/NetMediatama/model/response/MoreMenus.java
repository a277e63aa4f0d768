package air.co.id.netmediatama.NetMediatama.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MoreMenus {
    /**
     * Read from the singular key "item", as in Schedules and Users.
     */
    @JsonProperty("item")
    private ArrayList<MoreMenu> items;

    public MoreMenus() {

    }

    public ArrayList<MoreMenu> getItems() {
        return items;
    }
}
