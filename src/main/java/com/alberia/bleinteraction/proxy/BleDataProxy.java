/*
 * Singleton that turns raw ECG notification packets into filtered samples and hands them to one
 * listener as a MessageEvent. The filter is set up once, on the first getInstance, with
 * BleConstant.oneSecondFrame. Each sample then goes through the high-pass stage followed by the
 * low-pass stage.
 */
package com.alberia.bleinteraction.proxy;

import com.alberia.bleinteraction.bean.MessageEvent;
import com.alberia.bleinteraction.utils.BleConstant;
import com.alberia.bleinteraction.utils.DataTypeConversionUtil;
import com.alberia.bleinteraction.utils.EcgFilterUtil;

/**
 * 心电数据：滤波后交给界面
 */
public class BleDataProxy {
    private static BleDataProxy instance;
    private volatile BleDataChangeListener afterFilterListener;
    private final EcgFilterUtil ecgFilterUtil = EcgFilterUtil.getInstance();

    public interface BleDataChangeListener {
        void onBleDataChange(MessageEvent event);
    }

    public static synchronized BleDataProxy getInstance() {
        if (instance == null) {
            instance = new BleDataProxy();
            instance.ecgFilterUtil.Initfilter(BleConstant.oneSecondFrame);
        }
        return instance;
    }

    public void setAfterFilterbleDataChangeListener(BleDataChangeListener listener) {
        afterFilterListener = listener;
    }

    /** 'E' 之后每两个字节一个采样 */
    synchronized void onEcgData(byte[] value) {
        // The first byte is the 'E' marker, so a 21-byte packet gives 10 samples, and an odd
        // trailing byte is dropped.
        int[] samples = new int[(value.length - 1) / 2];
        for (int i = 0; i < samples.length; i++) {
            int sample = DataTypeConversionUtil.getShortByTwoBytes(value[1 + i * 2], value[2 + i * 2]);
            samples[i] = ecgFilterUtil.miniEcgFilterLp(ecgFilterUtil.miniEcgFilterHp(sample));
        }
        // Read once, so a listener cleared meanwhile on another thread is never called as null;
        // with no listener the samples are still filtered but then dropped.
        BleDataChangeListener listener = afterFilterListener;
        if (listener != null) {
            MessageEvent event = new MessageEvent();
            event.messageType = BleConnectionProxy.MessageEventType.msgType_ecgDataArray_AfterFiter;
            event.dataArray = samples;
            listener.onBleDataChange(event);
        }
    }
}
