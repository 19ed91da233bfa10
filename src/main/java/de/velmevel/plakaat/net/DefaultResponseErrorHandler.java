package de.velmevel.plakaat.net;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.velmevel.logging.Logger;
import de.velmevel.plakaat.BaseApplication;
import de.velmevel.plakaat.service2.UserService;

import java.io.IOException;

import org.b.c.a.i;
import org.b.c.b.g;
import org.b.e.a.a_2;

public class DefaultResponseErrorHandler extends a_2
{

    final Logger log = Logger.getLogger(getClass());

    /**
     * Never returns normally. Either the body is thrown as a ServerException, or the read failure
     * is rethrown wrapped.
     */
    @Override
    public void handleError(i response_) throws IOException
    {
        // series_ is used only in the debug message.
        org.b.c.i.a_2 series_ = response_.c().c();
        try
        {
            // ServerException is an IOException, so the exception parsed from the body is thrown
            // here. It lands in the catch below together with real read failures.
            throw new ObjectMapper().readValue(response_.a(),
                    ServerException.class);
        } catch (IOException ex2_)
        {
            if (log.debugOn)
            {
                log.debug(
                        "handleError: "
                                + " response.StatusCode: " + response_.c()
                                + " series: " + series_
                                + " ex: " + ex2_);
            }
            // Only a parsed ServerException is rethrown as is, after the user check below;
            // anything else is wrapped with its message.
            if (ex2_ instanceof ServerException)
            {
                ServerException serverException_ =
                        (ServerException) ex2_;
                if ("de.velmevel.iware.service.exception.NotFoundServiceException".
                        equals(
                                serverException_.getBody().exceptionClass) &&
                        serverException_.getMessage().
                                contains("not found User"))
                {
                    // the server does not know the current user any more: log out locally
                    UserService.getInstance(BaseApplication.getInstance2()).
                            logout(de.velmevel.plakaat.net.UserRequestParams.LogoutParams.create(), null);
                }
                throw ex2_;
            }
            throw new g(
                    "Could not read JSON: " + ex2_.
                            getMessage(),
                    ex2_);
        }
	}

	@Override
	public boolean hasError(i response_) throws IOException
	{
		boolean result = super.hasError(response_);
		if (log.debugOn)
		{
			log.debug("hasError:"
					+ " result: " + result
					+ " response.StatusCode: " + response_.c()
					+ " response.getRawStatusCode: " + response_.f());
		}
		return result;
	}

}
