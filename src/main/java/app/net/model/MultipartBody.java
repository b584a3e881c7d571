package app.net.model;

import java.io.UnsupportedEncodingException;

import app.storage.FileLabel;
import app.storage.NamedAlias;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The app's multipart/form-data body: text fields and file parts, sent by HttpFetcher.postRequest.
 */
public class MultipartBody {

    private final okhttp3.MultipartBody.Builder builder =
            new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM);

    /**
     * A plain form field. A null value is sent as "".
     */
    public void addField(String name, String value) {
        builder.addFormDataPart(name, value == null ? "" : value);
    }

    /**
     * A text part whose value is the alias's name, encoded as UTF-8. The alias, when set, is the
     * part's content type.
     */
    public void addStringPart(String name, NamedAlias part) throws UnsupportedEncodingException {
        String value = part.getName() == null ? "" : part.getName();
        String type = part.getAlias() == null ? "text/plain; charset=UTF-8" : part.getAlias();
        builder.addFormDataPart(name, null, RequestBody.create(MediaType.parse(type), value.getBytes("UTF-8")));
    }

    public void addPart(String name, NamedAlias part) throws UnsupportedEncodingException {
        addStringPart(name, part);
    }

    /**
     * A file part under the file's own name. The label, when set, is the part's content type.
     */
    public void addPart(String name, FileLabel part) {
        String type = part.getLabel() == null ? "application/octet-stream" : part.getLabel();
        builder.addFormDataPart(name, part.getName(), RequestBody.create(MediaType.parse(type), part.getFile()));
    }

    public RequestBody build() {
        return builder.build();
    }
}
