/*
 * Jackson maps a response's "id" string and its "items" array of SubProgram objects and ignores
 * other keys; any absent key leaves its field null.
 */
package air.co.id.netmediatama.NetMediatama.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubPrograms {
    @JsonProperty("id")
    private String id;
    @JsonProperty("items")
    private ArrayList<SubProgram> items;

    public SubPrograms() {

    }

    public String getId() {
        return id;
    }

    public ArrayList<SubProgram> getItems() {
        return items;
    }
}
