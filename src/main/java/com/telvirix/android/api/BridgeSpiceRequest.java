/*
 * Base class for the RestTemplate-based requests. Its getRestTemplate applies 30-second connect
 * and read timeouts to the template's current factory and replaces all message converters with one
 * Jackson converter. The request classes beside it then set the HttpsUtils factory on the
 * template. The timeouts applied here land on the factory being replaced, so the ones in force are
 * whatever the HttpsUtils factory carries.
 */
package com.telvirix.android.api;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public abstract class BridgeSpiceRequest<T> extends SpringAndroidSpiceRequest<T> {

    /**
     * In milliseconds, so 30 seconds; the Apache HttpClient requests that do not extend this class
     * reuse it too.
     */
    public final static int WEBSERVICES_TIMEOUT = 30000;

    public BridgeSpiceRequest(Class<T> clazz) {
        super(clazz);
    }

    public void manageTimeOuts(RestTemplate restTemplate) {
        ClientHttpRequestFactory crf = restTemplate.getRequestFactory();
        if (crf instanceof HttpComponentsClientHttpRequestFactory) {
            HttpComponentsClientHttpRequestFactory advancedCrf = (HttpComponentsClientHttpRequestFactory) crf;
            advancedCrf.setConnectTimeout(WEBSERVICES_TIMEOUT);
            advancedCrf.setReadTimeout(WEBSERVICES_TIMEOUT);
        } else if (crf instanceof SimpleClientHttpRequestFactory) {
            SimpleClientHttpRequestFactory advancedCrf = (SimpleClientHttpRequestFactory) crf;
            advancedCrf.setConnectTimeout(WEBSERVICES_TIMEOUT);
            advancedCrf.setReadTimeout(WEBSERVICES_TIMEOUT);
        }
    }

    @Override
    public RestTemplate getRestTemplate() {
        RestTemplate rt = super.getRestTemplate();
        manageTimeOuts(rt);
        
        // The new list replaces every converter, so a response that is neither text/plain nor
        // application/json has no converter and getForObject fails. Listing text/plain lets JSON
        // served as plain text still be parsed.
        List<HttpMessageConverter<?>> messageConverters = new ArrayList<HttpMessageConverter<?>>();
        MappingJackson2HttpMessageConverter mc = new MappingJackson2HttpMessageConverter();
        List<MediaType> mediaTypes = new ArrayList<MediaType>();
        mediaTypes.add(new MediaType("text", "plain", Charset.forName("UTF-8")));
        mediaTypes.add(new MediaType("application", "json", Charset.forName("UTF-8")));
        mc.setSupportedMediaTypes(mediaTypes);
        messageConverters.add(mc);
        rt.setMessageConverters(messageConverters);
        
        return rt;
    }

}
