/*
 * Requests the topic list for a subject type, topic category id and topic number set through
 * chained setters. All three are ints, so any left unset stay 0, and no token header is added.
 */
package app.net.request;

import com.hjq.http.config.IRequestApi;

/**
 * 题目列表
 */
public final class TopicListRequest implements IRequestApi {

    private int subjectType;
    private int topicCateId;
    private int topicNumber;

    public TopicListRequest setSubjectType(int subjectType) {
        this.subjectType = subjectType;
        return this;
    }

    public TopicListRequest setTopicCateId(int topicCateId) {
        this.topicCateId = topicCateId;
        return this;
    }

    public TopicListRequest setTopicNumber(int topicNumber) {
        this.topicNumber = topicNumber;
        return this;
    }

    @Override
    public String getApi() {
        return "open/app/v1/topic/listTopic";
    }
}
