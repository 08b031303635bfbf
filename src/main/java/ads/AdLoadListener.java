/*
 * Declares the two ways an ad load can end, told apart by the argument type.
 */
package ads;

import com.calldorado.ad.AdResult;

/** Hears how an ad provider's load ended: a result when it loaded, the error message when not. */
public interface AdLoadListener {
    void onResult(AdResult result);

    void onResult(String errorMessage);
}
