/*
 * Captures one error as plain strings for reporting. The six public constructors all delegate to
 * the private one, which copies name, message and code from an ErrorCode, spreads up to five
 * detail strings into detail1 to detail5, flattens the exception's stack trace into
 * newline-separated text capped at 2000 UTF-8 bytes, and stamps the creation time. Every string
 * field starts as "" and stays so when its input is absent; time is the only field with a setter.
 */
package com.seldevex.idverification.domain.entity.wrapper.param;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import app.verification.result.ErrorCode;
import com.seldevex.idverification.utils.SdkErrorLogger;

public class ErrorInfo {

    private String name = "";
    private String message = "";
    private String code = "";
    private String source = "";
    private String detail1 = "";
    private String detail2 = "";
    private String detail3 = "";
    private String detail4 = "";
    private String detail5 = "";
    private Date time = null;
    private String stackTrace = "";

    public ErrorInfo(String source, ErrorCode errorCode, Exception ex) {
        this(source, errorCode, "", null, ex);
    }
    public ErrorInfo(String source, ErrorCode errorCode, String[] details, Exception ex) {
        this(source, errorCode, "", details, ex);
    }
    public ErrorInfo(String source, ErrorCode errorCode, String message, Exception ex) {
        this(source, errorCode, message, null, ex);
    }
    public ErrorInfo(ErrorCode errorCode, Exception ex) {
        this("", errorCode, "", null, ex);
    }
    public ErrorInfo(ErrorCode errorCode, String[] details, Exception ex) {
        this("", errorCode, "", details, ex);
    }
    public ErrorInfo(ErrorCode errorCode, String message, Exception ex) {
        this("", errorCode, message, null, ex);
    }

    /**
     * All public constructors funnel here. A null errorCode leaves name, message and code empty.
     * An empty message uses the code's default text, and any other message is passed to
     * formatMessage(message).
     */
    private ErrorInfo(String source, ErrorCode errorCode, String message, String[] details, Exception ex) {
        this.source = source;
        if (errorCode != null) {
            this.name = errorCode.getName();
            // An empty message means the code's default text. The test calls equals on message, so
            // message must not be null here; the public constructors pass "" when they have none.
            this.message = message.equals("") ? errorCode.getMessage() : errorCode.formatMessage(message);
            this.code = errorCode.getCode();
        }
        if (ex != null) {
            String stackTrace = this.join(ex.getStackTrace(), '\n');
            // The 2000 is a byte budget, not a character count: a trace of 1500 two-byte
            // characters (3000 bytes) is cut back to its first 1000 characters.
            this.stackTrace = this.truncate(stackTrace, 2000);
        }
        // Elements past the fifth are ignored, and missing ones leave their detail field empty; a
        // two-element array fills only detail1 and detail2.
        if (details != null) {
            if (details.length > 0) {
                this.detail1 = details[0];
            }
            if (details.length > 1) {
                this.detail2 = details[1];
            }
            if (details.length > 2) {
                this.detail3 = details[2];
            }
            if (details.length > 3) {
                this.detail4 = details[3];
            }
            if (details.length > 4) {
                this.detail5 = details[4];
            }
        }
        this.setTime(new Date());
    }

    // Cuts the string so that its UTF-8 encoding fits into the given number of bytes.
    private String truncate(String value, int capacity) {
        ByteBuffer bb = ByteBuffer.allocate(capacity);
        CharBuffer cb = CharBuffer.wrap(value);
        CharsetEncoder encoder = StandardCharsets.UTF_8.newEncoder();
        encoder.onMalformedInput(CodingErrorAction.REPLACE);
        encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
        encoder.reset();
        try {
            // Encoding into the fixed buffer stops once it is full. Overflow means the value did
            // not fit; any other result returns the original string unchanged.
            CoderResult result = encoder.encode(cb, bb, true);
            if (!result.isOverflow()) {
                return value;
            }
            encoder.flush(bb);
            ((Buffer) cb).flip();
            // After overflow the char buffer's position marks how many characters were encoded.
            // Flipping sets the limit there and rewinds to zero, so toString yields exactly the
            // prefix that fit.
            return cb.toString();
        } catch (Exception e) {
            // Any encoder failure is logged and yields an empty trace instead of escaping the
            // constructor.
            SdkErrorLogger.logException(e);
            return "";
        }
    }

    private String join(StackTraceElement[] elements, char separator) {
        StringBuilder stringBuilder = new StringBuilder();
        int count = 0;
        for (StackTraceElement element : elements) {
            stringBuilder.append(element.toString());
            count++;
            // The separator goes only between elements, so three frames give two newlines and an
            // empty array gives "".
            if (count < elements.length) {
                stringBuilder.append(separator);
            }
        }
        return stringBuilder.toString();
    }

    public String getDetail1() {
        return detail1;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getDetail2() {
        return detail2;
    }

    public String getDetail3() {
        return detail3;
    }

    public String getDetail4() {
        return detail4;
    }

    public String getDetail5() {
        return detail5;
    }

    public Date getTime() {
        return time;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getSource() {
        return source;
    }

    public String getStackTrace() {
        return stackTrace;
    }
}
