package air.co.id.netmediatama.NetMediatama.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Milestones {
    @JsonProperty("history")
    private ArrayList<History> history;

    public Milestones() {

    }

    public ArrayList<History> getHistory() {
        return history;
    }
}
