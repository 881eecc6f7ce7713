/*
 * HttpRequest that decrypts the downloaded body with MCrypt unless its UrlConfig marks the URL as
 * uncrypted.
 */
package com.evdavia.android.guidatvfree.net;

import com.evdavia.android.guidatvfree.utils.MCrypt;

public class CryptedHttpRequest extends HttpRequest {

    UrlConfig urlConfig = null;

    @Override
    public byte[] getData() throws Exception {
        byte data[] = super.getData();

        // urlConfig must be set through setURL(UrlConfig) before this runs, because the inherited
        // setURL(String) leaves it null. The flag passed to decrypt is true only for CRYPTED_HEX.
        if (urlConfig.cryptMode != UrlConfig.UNCRYPTED) {
            MCrypt dec = new MCrypt();
            data = dec.decrypt(data, urlConfig.cryptMode == UrlConfig.CRYPTED_HEX);
        }
        return data;
    }

    public CryptedHttpRequest setURL(UrlConfig urlConfig) {
        this.urlConfig = urlConfig;
        super.setURL(urlConfig.url);
        return this;
    }

}
