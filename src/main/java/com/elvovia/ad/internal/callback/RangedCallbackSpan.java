/*
 * Forwards only the bytes of a received stream whose offsets fall in [start, end) to a DataSink,
 * trimming each chunk to the span and flagging the chunk that reaches end as the last one. Errors
 * are passed straight to the ErrorCallback.
 */
package com.elvovia.ad.internal.callback;

import com.elvovia.ad.internal.ErrorInfo;

final public class RangedCallbackSpan implements RangedCallback {
    // inclusive
    private final int start;
    // exclusive
    private final int end;
    private final DataSink sink;
    private final ErrorCallback listener;
    public RangedCallbackSpan(int start, int end, DataSink sink, ErrorCallback listener) {
        this.start = start;
        this.end = end;
        this.sink = sink;
        this.listener = listener;
    }

    @Override
    public final void onError(ErrorInfo errorInfo) {
        listener.onError(errorInfo);
    }

    /**
     * For example, with end 200, a progress of 200 or more reports the span as done.
     */
    @Override
    public final boolean isEnded(int progress) {
        // progress >= end
        return end <= progress;
    }

    /**
     * このスパンに該当する部分だけをsinkにフィードする。
     * また、末尾の場合、ended ステータスを設定して sink にフィードする。
     * @param data 受信データのバイト列
     * @param length 受信データのサイズ
     * @param receivedStart 受信データのバイトオフセット
     * @param ended 受信データがストリームの末尾かどうか
     */
    @Override
    public final void onData(byte[] data, int length, int receivedStart, boolean ended) {
        // 受信データが start より前で終わる、あるいは end 以降から始まる場合はなにもしない
        int receivedEnd = receivedStart + length;
        // A chunk that ends exactly at start is not skipped here; it is passed on with its length
        // trimmed to zero.
        if (receivedEnd < start || end <= receivedStart)
            return;

        int dataStart = 0;
        // 受信データがこのスパンのバイト列に満たない部分については捨てる（もともとこのスパンにはなかったから）
        if (receivedStart < start) {
            // For example, with start 100 and a chunk at offset 50 of length 100, dataStart
            // becomes 50, length becomes 50, and the data is reported at offset 100.
            dataStart += (start - receivedStart);
            length -= (start - receivedStart);
            receivedStart = start;
        }

        // このスパンがストリームの末尾に達した場合、ended === true, length以降の受信データは捨てて、end で切る
        if (end <= receivedEnd) {
            // For example, with end 200 and a chunk at 180 of length 40, length drops to 20 and
            // ended is forced to true, whatever the caller passed.
            length -= (receivedEnd - end);
            ended = true;
        }
        sink.onData(data, dataStart, length, receivedStart, ended);
    }
}
