/*
 * Turns a failure into a listener callback and a sampled fill-error event. reportError picks a
 * status code, message, request ids and space id by whether the throwable is an AdException, an
 * ApiException or anything else, calls the listener when one is given, fills an empty message from
 * the ErrorCode table, then reports the event. parseTrackBackData reads back the track-back JSON
 * that reportError appends to AdException messages for the listener.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.CommonListener;
import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.TrackBackData;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;

import org.json.JSONObject;

public final class ErrorReporter {

    public static void reportError(Throwable error, CommonListener listener, long spaceId, AdType adType) {
        String errorMessage = null;   // 错误信息
        String originalRequestId = null;
        String originalRequestUuid = null;
        int statusCode = ErrorCode.UNKNOWN_ERROR.code;
        TrackBackData trackBackData = null;
        // AdException carries its own code and optional track-back data, which supply the request
        // ids and may replace the space id.
        if (error instanceof AdException) {
            AdException adError = (AdException) error;
            trackBackData = adError.trackBackData;
            if (trackBackData != null) {
                // Empty ids become null so the event later omits them.
                originalRequestId = (trackBackData.requestId != null && trackBackData.requestId.length() > 0) ? trackBackData.requestId : null;
                originalRequestUuid = (trackBackData.reqUuid != null && trackBackData.reqUuid.length() > 0) ? trackBackData.reqUuid : null;

                // 只有当从 trackBackData 中获取到 space_id 时，才覆盖外部传入的 space_id
                if (trackBackData.spaceId >= 0) {
                    spaceId  = trackBackData.spaceId;
                }
            }

            errorMessage = adError.errorMsg;
            statusCode = adError.code;

            if (listener != null) {
                String message = error.getMessage();
                if (adError.trackBackData != null) {
                    // The listener message becomes the exception message, a space and, when the
                    // JSON was built, extra_param_track_back_data: followed by the JSON;
                    // parseTrackBackData expects this layout.
                    StringBuilder builder = new StringBuilder().append(message).append(" ");
                    TrackBackData data = adError.trackBackData;
                    JSONObject json = new JSONObject();
                    String trackBackJson = "";
                    try {
                        json.put("req_uuid", data.reqUuid);
                        json.put("request_id", data.requestId);
                        json.put("space_id", data.spaceId);
                        trackBackJson = json.toString();
                    } catch (Exception ignored) {
                    }
                    message = builder.append(trackBackJson.length() > 0 ? "extra_param_track_back_data:".concat(trackBackJson) : "").toString();
                }
                listener.onError(adError.code, message);
            }
        } else if (error instanceof ApiException) {
            ApiException apiError = (ApiException) error;
            // The API code goes through ErrorCode.fromCode, and the resulting code, not the raw
            // one, is what gets reported.
            ErrorCode errorCode = ErrorCode.fromCode(apiError.code);
            statusCode = errorCode.code;
            originalRequestId = apiError.requestId;

            originalRequestUuid = apiError.requestUuid;

            errorMessage = apiError.errorMsg;
            if (errorMessage == null || errorMessage.length() == 0) {
                // 使用默认错误描述
                errorMessage = errorCode.description;
            }

            if (listener != null) {
                listener.onError(statusCode, errorMessage);
            }
        }
        else {
            // Other throwables are tracked as unknown errors with status 100001; the listener gets
            // the stack-trace text, or a fixed fallback when that text is empty.
            ErrorTracker.track(ErrorEvent.COMMON_UNKNOWN_ERROR, error, Collections.emptyMap());

            statusCode = 100001;
            if(listener != null){
                String msg = getStackTraceText(error);
                if(msg == null || msg.isEmpty()){
                    msg = "未知错误";
                }
                errorMessage = msg;
                listener.onError(statusCode, errorMessage);
            } else {
                errorMessage = getStackTraceText(error);
            }
        }

        // 标准化errorMessage/msg
        // 解决 errorMessage 有可能是空字符串的问题
        if (errorMessage == null || errorMessage.length() == 0) {
            errorMessage = ErrorCode.fromCode(statusCode).description;
        }

        // 上报广告填充错误率相关信息
        reportAdFillingError(errorMessage, statusCode, originalRequestId, originalRequestUuid, adType, spaceId);
    }

    private static void reportAdFillingError(
            String errorMessage,
            int statusCode,
            String originalRequestId,
            String originalRequestUuid,
            AdType adType,
            long spaceId
    ) {
        // The sample ratio is fixed at 10, so the null check below always passes.
        Integer sampleRatio = 10;
        try {
            TrackEventBuilder builder = new TrackEventBuilder();
            builder.params.put("space_id", spaceId);
            // put takes the value first and the key second, so this sets legacy_category to
            // sdk_ads_filling and error_code to the status.
            TrackEventBuilder eventBuilder = builder.setAdType(adType).put("sdk_ads_filling", "legacy_category")
                    .put(Integer.valueOf(statusCode), "error_code").put(errorMessage, "error_message");
            if (originalRequestId != null && !originalRequestId.isEmpty()) {
                eventBuilder.setRequestId(originalRequestId);
            }
            if (originalRequestUuid != null && !originalRequestUuid.isEmpty()) {
                eventBuilder.put(originalRequestUuid, "request_uuid");
            }
            eventBuilder.put(Integer.valueOf(1), "is_sdk_debug");
            if (sampleRatio != null) {
                eventBuilder.put(sampleRatio, "sample_ratio");
            }
            ObservabilityManager.getInstance().reportEvent("144f6cc4", eventBuilder.build());
        } catch (Throwable e) {
            TapADLogger.e("LegacyEventReporter: Failed to track ad filling error", e);
        }
    }

    /**
     * Returns the message, a newline, then the printed stack trace; since printStackTrace begins
     * with the throwable's toString, the message usually appears twice. A null throwable gives an
     * empty string.
     */
    public static String getStackTraceText(Throwable error) {
        if (error == null) {
            return "";
        }

        String errorMessage = error.getMessage();

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        error.printStackTrace(pw);
        String stackTraceText = sw.toString();

        StringBuilder sb = new StringBuilder();
        if (errorMessage != null && errorMessage.length() > 0) {
            sb.append(errorMessage);
        }
        if (stackTraceText.length() > 0) {
            if (sb.length() > 0) sb.append("\n");
            sb.append(stackTraceText);
        }

        return sb.toString();
    }

    public static TrackBackData parseTrackBackData(String errorMessage) {
        if (errorMessage == null) {
            return null;
        }

        // Messages shorter than 58 characters return null without searching.
        if (errorMessage.length() < 58) {
            return null;
        }

        // The JSON starts 28 characters past the marker's start: its 27 letters plus the colon.
        // For "x extra_param_track_back_data:{...}" the marker is at 2, so parsing starts at 30.
        // Without the marker indexOf gives -1, parsing starts at offset 27, and null follows
        // unless that tail is valid JSON with all three keys.
        int startIndex = errorMessage.indexOf("extra_param_track_back_data");
        startIndex = startIndex + 28;
        String targetJSONString = startIndex < errorMessage.length() ? errorMessage.substring(startIndex) : "";

        TrackBackData trackBackData = null;

        // Any missing key, wrong type or malformed JSON returns null rather than a partial object.
        try {
            JSONObject json = new JSONObject(targetJSONString);
            String request_id = json.getString("request_id");
            String req_uuid = json.getString("req_uuid");
            long space_id = json.getLong("space_id");
            trackBackData = new TrackBackData(request_id, req_uuid, space_id);
        } catch (Exception e) {
            return null;
        }

        return trackBackData;
    }
}
