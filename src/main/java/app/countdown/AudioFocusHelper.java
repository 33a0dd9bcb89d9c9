/*
 * Keeps one process-wide helper that requests and abandons media audio focus through AudioManager
 * and passes focus changes to a single optional callback. Either getInstance or init builds the
 * instance from the application context; after that, getExistingInstance can be used anywhere. The
 * constructor creates one change listener that is reused for every request and abandon.
 * tryRequestFocus and releaseFocus are the public entry points. They also call the callback
 * directly, apart from the changes the system reports later through the listener.
 */
package app.countdown;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

/**
 * AudioFocusHelper 用于管理应用的音频焦点。
 * 它简化了请求和放弃音频焦点的过程，并带有回调处理音频焦点的变化。
 */
public class AudioFocusHelper {

    /**
     * Process-wide singleton. The first context passed to init or getInstance is the only one
     * used; later contexts are ignored.
     */
    private static volatile AudioFocusHelper instance;  // 单例实例
    private AudioManager audioManager;
    private Context appContext;
    /**
     * Set only on API 26 and above by requestAudioFocus, and kept so abandonFocus can hand the
     * same request object back; null means there is nothing to abandon.
     */
    private AudioFocusRequest focusRequest;
    private AudioFocusCallback callback;
    /**
     * Created once in the constructor, so the pre-26 request and abandon both pass this same
     * listener object, which is how the system pairs them.
     */
    private AudioManager.OnAudioFocusChangeListener focusChangeListener;

    /**
     * 私有构造函数以防止外部直接实例化方法。
     * @param context 应用程序上下文
     */
    private AudioFocusHelper(Context context) {
        // Keeping the application context stops the long-lived singleton from holding on to an
        // activity or service that passed itself in.
        appContext = context.getApplicationContext();
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        createFocusListener();
    }

    /**
     * 获取 AudioFocusHelper 的单例实例。
     * 以线程安全的方式初始化单例实例。
     * @param context 应用程序上下文
     * @return AudioFocusHelper 单例实例
     */
    public static AudioFocusHelper getInstance(Context context) {
        // Double-checked locking: the unlocked test skips synchronization once the instance is
        // built, and the second test inside the lock stops two threads from each creating one.
        if (instance == null) {
            synchronized (AudioFocusHelper.class) {
                if (instance == null) {
                    instance = new AudioFocusHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * 回调接口，用于处理音频焦点的变化。
     * 实现这个接口来接收音频焦点的变化通知。
     */
    public interface AudioFocusCallback {
        /**
         * 当应用程序获得音频焦点时调用。
         */
        void onFocusGain();

        /**
         * 当应用程序失去音频焦点时调用。
         */
        void onFocusLoss();

        /**
         * 当应用程序暂时失去音频焦点时调用。
         */
        void onFocusLossTransient();
    }

    /**
     * 初始化 AudioFocusHelper 并设置必要的组件。
     * 必须在任何其他方法之前调用。
     * @param context 应用程序上下文
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (AudioFocusHelper.class) {
                if (instance == null) {
                    instance = new AudioFocusHelper(context);
                }
            }
        }
    }

    /**
     * 获取现有的 AudioFocusHelper 实例。
     * 如果尚未初始化，则抛出 IllegalStateException。
     * @return AudioFocusHelper 实例
     * @throws IllegalStateException 如果 AudioFocusHelper 尚未初始化
     */
    public static AudioFocusHelper getExistingInstance() {
        if (instance == null) {
            // Throws until init or getInstance has created the instance.
            throw new IllegalStateException("AudioFocusHelper must be initialized first. Call getInstance(Context) first.");
        }
        return instance;
    }

    /**
     * 创建并设置 AudioManager.OnAudioFocusChangeListener 来处理音频焦点的变化。
     */
    private void createFocusListener() {
        this.focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // The outer instance is passed explicitly, so the static dispatcher reaches the
                // same helper whose callback was set.
                handleFocusChange(AudioFocusHelper.this, focusChange);
            }
        };
    }

    /**
     * 处理音频焦点变化并根据新的焦点状态调用适当的回调。
     * @param audioFocusHelper 是一个 AudioFocusHelper 实例，用于处理音频焦点变化
     * @param newFocus  是一个 int 变量，表示新的音频焦点状态
     */
    private static void handleFocusChange(AudioFocusHelper audioFocusHelper, int newFocus) {
        audioFocusHelper.onFocusChange(newFocus);
    }

    /**
     * 处理音频焦点的实际变化并根据新的焦点状态调用相应的回调。
     * @param newFocus 是一个 int 变量，表示新的音频焦点状态
     */
    private void onFocusChange(int newFocus) {
        // Changes that arrive while no callback is set are dropped, not queued for a later
        // callback.
        if (callback == null) {
            return;
        }
        // Only these three codes are passed on; any other code, such as a duck-able transient
        // loss, falls through with no call.
        switch (newFocus) {
            case AudioManager.AUDIOFOCUS_GAIN:
                callback.onFocusGain();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                callback.onFocusLoss();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                callback.onFocusLossTransient();
                break;
        }
    }

    /**
     * 被调用来请求音频焦点的内部方法。
     * @return 一个布尔值，表示焦点请求是否成功。
     */
    private boolean requestAudioFocus() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();

                // Because a delayed gain is accepted, the system may answer with a delayed result,
                // which is not GRANTED and so returns false here; the focus then arrives later
                // through the listener as AUDIOFOCUS_GAIN and reaches onFocusGain.
                focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(audioAttributes)
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(focusChangeListener)
                        .build();
                return audioManager.requestAudioFocus(focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            } else {
                return audioManager.requestAudioFocus(focusChangeListener,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            }
        } catch (Exception e) {
            // Any exception from the request is logged and reported as a refused request, so
            // callers only ever see false.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 放弃音频焦点。适当地释放音频焦点请求或资源。
     */
    public void abandonFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Skipped when no request was recorded, and the field is cleared afterwards, so a
            // repeated call does nothing on these versions.
            if (focusRequest != null) {
                audioManager.abandonAudioFocusRequest(focusRequest);
                focusRequest = null;
            }
        } else {
            // Older platforms identify the request by its listener, so no stored request object is
            // needed here.
            audioManager.abandonAudioFocus(focusChangeListener);
        }
    }

    /**
     * 尝试获取音频焦点，并在成功的情况下发出暂时失焦的回调。
     */
    public void tryRequestFocus() {
        // The callback gets onFocusLossTransient only when the request is granted at once; a
        // refused or delayed request produces no direct call.
        if (requestAudioFocus()) {
            if (callback != null) {
                callback.onFocusLossTransient();
            }
        }
    }

    /**
     * 释放音频焦点并发出焦点增益的回调。
     */
    public void releaseFocus() {
        // onFocusGain is reported even when there was no focus to abandon.
        abandonFocus();
        if (callback != null) {
            callback.onFocusGain();
        }
    }

    /**
     * 将指定的回调分配给音频焦点更改事件。
     * @param callback 要分配的回调
     */
    public void setCallback(AudioFocusCallback callback) {
        this.callback = callback;
    }

    /**
     * 清除当前的回调，不再接收焦点更改事件。
     */
    public void clearCallback() {
        this.callback = null;
    }
}
