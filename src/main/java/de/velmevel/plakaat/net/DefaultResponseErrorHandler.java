/*
 * Turns an error response into an exception by parsing its JSON body as a ServerException and
 * throwing it; ServerException is an IOException, since the catch below receives it. When that
 * error says the server does not find the current user, the local user is logged out before the
 * exception is rethrown. A body that cannot be parsed becomes HttpMessageNotReadableException.
 * Which responses count as errors is left to Spring's default handler.
 */
package de.velmevel.plakaat.net;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.velmevel.logging.Logger;
import de.velmevel.plakaat.Mnode20Application;
import de.velmevel.plakaat.service2.UserService;

import java.io.IOException;

import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.converter.HttpMessageNotReadableException;

public class DefaultResponseErrorHandler extends org.springframework.web.client.DefaultResponseErrorHandler
{

    final Logger log = Logger.getLogger(getClass());

    @Override
    public void handleError(ClientHttpResponse response_) throws IOException
    {
        // series_ is only used in the debug log.
        HttpStatus.Series series_ = response_.getStatusCode().series();
        try
        {
            // readValue either returns a ServerException, which is thrown at once, or fails with
            // its own IOException; both paths reach the catch.
            throw new ObjectMapper().readValue(response_.getBody(),
                    ServerException.class);
        } catch (IOException ex2_)
        {
            if (log.debugOn)
            {
                log.debug(
                        "handleError: "
                                + " response.StatusCode: " + response_.getStatusCode()
                                + " series: " + series_
                                + " ex: " + ex2_);
            }
            if (ex2_ instanceof ServerException)
            {
                ServerException serverException_ =
                        (ServerException) ex2_;
                // All three checks must hold: a body, that exact exception class name, and a
                // message containing "not found User"; a null body skips the logout.
                if (serverException_.getBody() != null &&
                        "de.velmevel.iware.service.exception.NotFoundServiceException".
                        equals(
                                serverException_.getBody().exceptionClass) &&
                        serverException_.getMessage().
                                contains("not found User"))
                {
                    // the server does not know the current user any more: log out locally
                    UserService.getInstance(Mnode20Application.getInstance2()).
                            logout(de.velmevel.plakaat.net.UserRequestParams.LogoutParams.create(), null);
                }
                // Rethrown after any logout, so callers still see the server's error.
                throw ex2_;
            }
            throw new HttpMessageNotReadableException(
                    "Could not read JSON: " + ex2_.
                            getMessage(),
                    ex2_);
        }
	}

	/**
	 * Keeps Spring's decision, which treats 4xx and 5xx statuses as errors, and only adds logging.
	 */
	@Override
	public boolean hasError(ClientHttpResponse response_) throws IOException
	{
		boolean result = super.hasError(response_);
		if (log.debugOn)
		{
			log.debug("hasError:"
					+ " result: " + result
					+ " response.StatusCode: " + response_.getStatusCode()
					+ " response.getRawStatusCode: " + response_.getRawStatusCode());
		}
		return result;
	}

}
