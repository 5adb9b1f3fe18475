/*
 * Wraps a RetrofitError and exposes its error response body, read as a JSON array, as Error
 * objects. The public constructor copies the given error's fields into the package-private one,
 * which calls the superclass and then parses the body; any parse failure is logged and leaves
 * errors null.
 */
package retrofit;

import com.lanravo.Lanravo;
import com.lanravo.model.Error;
import com.lanravo.util.Timber;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import retrofit.client.Response;
import retrofit.converter.Converter;

public class LanravoError extends RetrofitError {

    /**
     * Stays null unless parsing the body succeeds.
     */
    private Error[] errors;

    public LanravoError(RetrofitError aError){
        // The converter is passed as null, so this wrapper never uses Retrofit's converter; the
        // body is parsed with Lanravo.GSON instead.
        this(aError.getMessage(), aError.getUrl(), aError.getResponse(), null,
                aError.getSuccessType(), aError.getKind(), aError.getCause());
    }

    LanravoError(String message, String url, Response response, Converter converter,
              Type successType, Kind kind, Throwable exception) {
        super(message, url, response, converter, successType, kind, exception);
        try {
            // If there is no response or body, this chain throws NullPointerException, which the
            // second catch logs.
            errors = Lanravo.GSON.fromJson(new InputStreamReader(getResponse().getBody().in()), Error[].class);
        } catch (IOException e) {
            Timber.e("Could not parse errors", e);
        } catch (NullPointerException e){
            Timber.e("RetrofitError null, probably caused by timeout");
        } catch(Exception e){
            Timber.e("New retrofit error...");
            e.printStackTrace();
        }
    }

    /**
     * May return null; callers should check before iterating.
     */
    public Error[] getErrors(){
        return errors;
    }

}
