/*
 * Default handler for a failed request-header check that always answers with HTTP 403 unless the
 * response is already committed. When an error page has been set, it stores the exception as a
 * request attribute and forwards to that page. Otherwise it writes the exception message as the
 * response body. setErrorPage must run before handle for the forward branch to be taken.
 */
package com.huawei.security.validator.outerinterface.defaultimp;

import com.huawei.security.validator.exception.ParamValueValidateFailException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.RequestHeaderValidateFailedHandler;

import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.slf4j.Logger;

/**
 * 
 * 请求Header校验失败的处理器<br>
 * 
 * 
 */
public class RequestHeaderValidateFailedHandlerImpl
        implements RequestHeaderValidateFailedHandler
{
    /**
     * Request attribute name under which the forwarded error page can read the validation
     * exception.
     */
    public static final String ACCESS_DENIED_403 = "SPRING_SECURITY_403_EXCEPTION";
    
    private static final Logger LOG = WSFValidatorLog.getLogger();
    
    /**
     * Null means no error page; it is assigned only through setErrorPage, which requires a leading
     * slash.
     */
    private String errorPageURL;
    
    /**
     * 
     * 处理请求Header校验异常<br>
     * 
     * 
     * @param req
     * @param resp
     * @param validateFailedException
     * @throws IOException
     * @throws ServletException 
     */
    @Override
    public void handle(HttpServletRequest req, HttpServletResponse resp,
            ParamValueValidateFailException validateFailedException)
            throws IOException, ServletException
    {
        // Once the response is committed, neither the status nor a forward can change it, so
        // nothing is done.
        if (resp.isCommitted())
        {
            return;
        }
        
        if (this.errorPageURL != null)
        {
            // The attribute is set before the forward so that the target page can read the
            // exception.
            req.setAttribute(ACCESS_DENIED_403,
                    validateFailedException);
            
            resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
            
            RequestDispatcher requestDispatcher = req
                    .getRequestDispatcher(errorPageURL);
            // getRequestDispatcher returns null when the container cannot supply a dispatcher. In
            // that case only an error is logged, and the response keeps the 403 status with no
            // body.
            if (requestDispatcher == null)
            {
                LOG.error("[WSF-ParamValidate] requestDispatcher is null");
                return;
            }
            requestDispatcher.forward(req, resp);
        }
        else
        {
            resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
            
            // Without an error page, the exception message itself becomes the response body.
            resp.getWriter()
                    .write(validateFailedException
                            .getMessage());
        }
    }
    
    /**
     * 
     * 设置错误页面<br>
     * 
     * 
     * @param errordDispatcherURL
     */
    public void setErrorPage(String errordDispatcherURL)
    {
        // Null is accepted and clears the page, which sends handle back to writing the message.
        // "error.jsp" is rejected, while "/error.jsp" is stored.
        if ((errordDispatcherURL != null)
                && (!errordDispatcherURL.startsWith("/")))
        {
            throw new IllegalArgumentException(
                    "The errorPageURL must begin with '/'.");
        }
        else
        {
            this.errorPageURL = errordDispatcherURL;
        }
    }
    
}
