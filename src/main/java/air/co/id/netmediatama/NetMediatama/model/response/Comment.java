package air.co.id.netmediatama.NetMediatama.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment {
    @JsonProperty("id")
    private String id;
    @JsonProperty("comment")
    private String comment;
    /**
     * Written as "yyyy-MM-dd HH:mm:ss"; CommentPagerAdapter parses it in that pattern.
     */
    @JsonProperty("publish_date")
    private String publishDate;
    @JsonProperty("member")
    private Member member;
    /**
     * The replies to this comment, each a Comment of the same shape.
     */
    @JsonProperty("comments")
    private ArrayList<Comment> comments;

    public Comment() {

    }

    public String getId() {
        return id;
    }

    public String getComment() {
        return comment;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public Member getMember() {
        return member;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }
}
