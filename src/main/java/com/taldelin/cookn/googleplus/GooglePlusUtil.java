/*
 * Drives a headless HtmlUnit browser through sharing a page on Google+. It opens the share URL for
 * the model's HTML file, fills in the sign-in form, types the model's description into the post
 * box, sets the audience to public if needed and clicks the share button. Fixed sleeps between
 * steps give the page's scripts time to run. Progress goes to the optional listener in steps of 1.
 * HTTP, I/O, interruption and login failures end in listener.failed with the exception's message
 * rather than being rethrown.
 */
package com.taldelin.cookn.googleplus;

import com.gargoylesoftware.htmlunit.BrowserVersion;
import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlDivision;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlSubmitInput;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

public class GooglePlusUtil {

	private static final String SHARE_BUTTON="sharebutton";
	private static final String SHARE_ID="guidedhelpid";
	private static final String DIV="div";
	
	/**
	 * The googleplus.url property is read once at class load, because the field is static final,
	 * so changing the property later has no effect on this class.
	 */
	private static final String SHARE_URL =System.getProperty("googleplus.url", "http://plus.google.com")+"/share?url=";

	private static final String SIGN_IN ="signIn";
	private static final String PASSWORD ="Passwd";
	private static final String EMAIL ="Email";
	
	
	public void postToGoogle(GPlus model, GooglePlusListener listener)
	{
		HtmlPage page=null;
		try {
			WebClient webClient = new WebClient(BrowserVersion.FIREFOX_10);
			// Script errors on the loaded pages are ignored so that one failing script does not
			// abort the whole flow.
			webClient.getOptions().setThrowExceptionOnScriptError(false);
			page = webClient.getPage(SHARE_URL + model.getHtmlFile() + "&hl=en");
			Thread.sleep(2000);
			
			if(listener!=null) listener.markProgress(1);

			HtmlInput emailElement = (HtmlInput) page.getElementById(EMAIL);
			emailElement.type(model.getUsername());
			Thread.sleep(1000);
			
			HtmlInput pwdElement = (HtmlInput) page.getElementById(PASSWORD);
			pwdElement.type(model.getPassword());
			Thread.sleep(1000);
			
			HtmlSubmitInput signInElement = (HtmlSubmitInput) page.getElementById(SIGN_IN);
			page = signInElement.click();
			
			Thread.sleep(3000);

			if(listener!=null) listener.markProgress(1);

			HtmlDivision focussedEl = null;
			// If sign-in leaves focus on a div, that div is taken as the post box; otherwise the
			// first textbox div found below is used.
			if(page.getFocusedElement() instanceof HtmlDivision)
			{
				focussedEl=(HtmlDivision)page.getFocusedElement();
			}
			List<HtmlElement> divs =page.getBody().getElementsByAttribute(DIV, "role", "textbox");
			// Finding no textbox div after sign-in is treated as a rejected login: loginFailed
			// fires, then the thrown exception reaches the catch below, which also calls failed.
			if(divs.size() ==0)
			{
				if(listener!=null) listener.loginFailed();
				
				throw new GooglePlusException("Login failed. Please retry with correct credentials.",null);
			}
			if(focussedEl!=null)
			{
				focussedEl.type(model.getDescription());
				focussedEl.setTextContent(model.getDescription());
			}
			else
			{
				// Only the first textbox div is typed into, because the break ends the loop after
				// one pass.
				for (HtmlElement el : divs) {
					el.type(model.getDescription());
					Thread.sleep(1000);
					break;
				}
			}
			
			
			
			String postpage = page.asText();
			// When the page text lacks the word Public, the first popup input is focused and given
			// public, and key code 13 (Enter) confirms the choice.
			if(!postpage.contains("Public"))
			{
				HtmlElement el = page.getBody().getElementsByAttribute("input", "aria-haspopup", "true").get(0);
				el.focus();
				el.type("public");
				el.type(13);
				Thread.sleep(1000);

			}
			divs =page.getBody().getElementsByAttribute(DIV, SHARE_ID, SHARE_BUTTON);
			for (HtmlElement el : divs) {
				page = el.click(); 
				Thread.sleep(1000);

				String sharepage = page.asText();
				// If the description appears on the page after the first click, share is clicked
				// again on the refreshed page.
				if(sharepage.contains(model.getDescription()))
				{
					divs =page.getBody().getElementsByAttribute(DIV, SHARE_ID, SHARE_BUTTON);
					divs.get(0).focus();
					divs.get(0).click();

				}
				if(listener!=null) listener.markProgress(1);
				break;
			}
			if(listener!=null) listener.completed();
			
			
			
		} catch (FailingHttpStatusCodeException ex) {
			ex.printStackTrace();
			if(listener!=null) listener.failed(ex.getMessage());
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
			if(listener!=null) listener.failed(ex.getMessage());
		} catch (IOException ex) {
			ex.printStackTrace();
			if(listener!=null) listener.failed(ex.getMessage());
		} catch (GooglePlusException ex)
		{
			ex.printStackTrace();
			if(listener!=null) listener.failed(ex.getMessage());
		} catch (InterruptedException e) {
			e.printStackTrace();
			if(listener!=null) listener.failed(e.getMessage());
		}
	}
}
