/*
 * Maps an HTTP status code to a fixed user-facing message; instances are only made through
 * fromCode.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.loader;

/**
 * The message shown for an HTTP status that the filter service answered with.
 */
public class HttpError {

    private final String message;

    private HttpError(String message) {
        this.message = message;
    }

    /**
     * Never null: a status without a message of its own gets "HTTP error N".
     */
    public static HttpError fromCode(int code) {
        // Some codes share a message: 401 and 403 give one text, and 502, 503 and 504 give
        // another.
        switch (code) {
            case 400:
                return new HttpError("Bad request");
            case 401:
            case 403:
                return new HttpError("Access denied");
            case 404:
                return new HttpError("Not found");
            case 408:
                return new HttpError("Request timed out");
            case 413:
                return new HttpError("The picture is too large");
            case 429:
                return new HttpError("Too many requests, please try again later");
            case 500:
                return new HttpError("Server error");
            case 502:
            case 503:
            case 504:
                return new HttpError("The service is unavailable, please try again later");
            default:
                // Catches every other value, including success codes and negative numbers; 418,
                // for example, gives "HTTP error 418".
                return new HttpError("HTTP error " + code);
        }
    }

    public String getMessage() {
        return message;
    }
}
