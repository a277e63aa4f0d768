package air.co.id.netmediatama.NetMediatama.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Schedule {
    /**
     * The start time, "HH:mm".
     */
    @JsonProperty("time")
    private String time;
    @JsonProperty("program")
    private String program;

    public Schedule() {

    }

    public String getTime() {
        return time;
    }

    public String getProgram() {
        return program;
    }
}
