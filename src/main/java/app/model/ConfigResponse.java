/*
 * Turns a response body into a success flag, a description and a small table of channels. The
 * parent constructor parses the body first. checkResponse then walks result, detail, items and
 * entries, and on success hands the data and the extra string to fillChannels, which decrypts each
 * entry with that string as key. isReady separately compares the detail's key with a fixed code.
 * Failures are reported to ExceptionReporter rather than thrown.
 */
package app.model;

import android.util.SparseArray;

import com.mobile.auth.gatewayauth.utils.AESUtils;

import app.auth.model.ChannelInfo;
import app.auth.model.TokenEnvelope;
import app.auth.model.TokenEnvelope.TokenResult;
import app.auth.model.TokenEnvelope.TokenResult.ResultDetail;
import app.auth.model.TokenEnvelope.TokenResult.ResultDetail.DetailItems;
import app.auth.model.TokenEnvelope.TokenResult.ResultDetail.DetailItems.DetailItem;
import app.monitor.ExceptionReporter;
import app.network.diag.ChannelUtils;

import d.b.a.n_2;

import java.util.List;

public class ConfigResponse extends ParsedResponse<TokenEnvelope> {

    /**
     * Keyed by ChannelUtils.toKey of the result message. Every entry of one response gets that
     * same message, so each later entry replaces the earlier one under the same key.
     */
    private SparseArray<ChannelInfo> channels;

    /**
     * 构造函数
     *
     * @param success success
     * @param json    json
     * @param extra   extra
     */
    public ConfigResponse(boolean success, String json, String extra) {
        super(success, json, new n_2<TokenEnvelope>() {
        }, extra);
        try {
            // Must exist before checkResponse runs, because fillChannels writes into it; its
            // initial capacity is 3.
            channels = new SparseArray<>(3);
            checkResponse();
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * Builds one ChannelInfo per entry, decrypting label, kind and data into name, type and value
     * with key. It is only called from checkResponse, after the entries list has been found
     * non-empty.
     */
    private synchronized void fillChannels(TokenEnvelope body, String key) {
        try {
            // 构造线路数据
            TokenResult tokenDO = body.getResult();
            ResultDetail data = tokenDO != null ? tokenDO.getDetail() : null;
            DetailItems detail = data != null ? data.getItems() : null;
            List<DetailItem> items = detail != null ? detail.getEntries() : null;
            for (DetailItem item : items) {
                ChannelInfo channel = new ChannelInfo();
                channel.setSource(tokenDO.getMessage());
                channel.setName(AESUtils.decrypt(item.getLabel(), key));
                channel.setType(AESUtils.decrypt(item.getKind(), key));
                channel.setValue(AESUtils.decrypt(item.getData(), key));
                int cs = ChannelUtils.toKey(channel.getSource());
                // channels with key 4 are not stored
                if (cs != 4) {
                    channels.put(cs, channel);
                }
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    private void checkResponse() {
        try {
            if (getData() != null) {
                TokenResult tokenDO = getData().getResult();
                if (tokenDO != null) {
                    // The description is set whenever a result exists, even if the response then
                    // counts as failed.
                    setDescription(tokenDO.getMessage());
                    ResultDetail data = tokenDO.getDetail();
                    if (data != null) {
                        DetailItems detail = data.getItems();
                        if (detail != null) {
                            List<DetailItem> items = detail.getEntries();
                            // Success needs a non-empty entries list with a non-null first
                            // element; any null link in the chain above falls through to
                            // setSuccess(false).
                            if (items != null && items.size() > 0 && items.get(0) != null) {
                                setSuccess(true);
                                fillChannels(getData(), getExtra());
                                return;
                            }
                        }
                    }
                }
            }
            setSuccess(false);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public boolean isReady() {
        try {
            if (getData() != null) {
                TokenResult tokenDO = getData().getResult();
                if (tokenDO != null) {
                    ResultDetail data = tokenDO.getDetail();
                    if (data != null) {
                        // Readiness depends only on this key matching the fixed string, not on
                        // whether any channels were filled.
                        String key = data.getKey();
                        return "600015".equals(key);
                    }
                }
            }
            return false;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return false;
        }
    }
}
