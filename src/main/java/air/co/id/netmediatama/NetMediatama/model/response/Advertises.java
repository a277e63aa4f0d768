package air.co.id.netmediatama.NetMediatama.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Advertises {
    /**
     * Read from the singular key "item", as in Schedules and Users.
     */
    @JsonProperty("item")
    private ArrayList<Advertise> items;

    public Advertises() {

    }

    public ArrayList<Advertise> getItems() {
        return items;
    }
}
