/*
 * Jackson maps a response's "item" array into a list of User objects and skips unknown keys; items
 * stays null when "item" is absent.
 */
package air.co.id.netmediatama.NetMediatama.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Users {
    @JsonProperty("item")
    private ArrayList<User> items;

    public Users() {

    }

    public ArrayList<User> getItems() {
        return items;
    }
}
