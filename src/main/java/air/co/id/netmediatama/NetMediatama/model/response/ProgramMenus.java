package air.co.id.netmediatama.NetMediatama.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProgramMenus {
    /**
     * Read from the singular key "item", as in Schedules and Users.
     */
    @JsonProperty("item")
    private ArrayList<ProgramMenu> items;

    public ProgramMenus() {

    }

    public ArrayList<ProgramMenu> getItems() {
        return items;
    }
}
