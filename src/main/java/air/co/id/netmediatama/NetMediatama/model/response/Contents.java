package air.co.id.netmediatama.NetMediatama.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Contents {
    /**
     * The total number of matches, shown by SearchResultActivity.
     */
    @JsonProperty("count")
    private String count;
    /**
     * Read from the singular key "item", as in Schedules and Users.
     */
    @JsonProperty("item")
    private ArrayList<Content> items;

    public Contents() {

    }

    public String getCount() {
        return count;
    }

    public ArrayList<Content> getItems() {
        return items;
    }
}
