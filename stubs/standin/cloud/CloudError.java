package standin.cloud;

/**
 * A refused call: code becomes the answer's result code (or, for a media GET, its HTTP status).
 */
public class CloudError extends Exception {
    public final int code;

    public CloudError(int code, String message) {
        super(message);
        this.code = code;
    }
}
