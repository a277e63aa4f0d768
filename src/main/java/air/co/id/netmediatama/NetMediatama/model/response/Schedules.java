/*
 * Jackson maps a response's "item" array into a list of Schedule objects and skips unknown keys;
 * items stays null when "item" is absent.
 */
package air.co.id.netmediatama.NetMediatama.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Schedules {
    @JsonProperty("item")
    private ArrayList<Schedule> items;

    public Schedules() {

    }

    public ArrayList<Schedule> getItems() {
        return items;
    }
}
