package com.taldelin.cookn.googleplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldelin.cookn.StandIns;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class GooglePlusUtilTest {
	private final List<String> calls = new ArrayList<String>();
	private final GooglePlusListener listener = new GooglePlusListener() {
		public void completed() {
			calls.add("completed");
		}

		public void markProgress(int progress) {
			calls.add("progress");
		}

		public void failed(String message) {
			calls.add("failed: " + message);
		}

		public void loginFailed() {
			calls.add("loginFailed");
		}
	};

	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
	}

	private GPlus model(String password) {
		GPlus model = new GPlus();
		model.setHtmlFile("http://cookbook.example/recipes/pot-roast.html");
		model.setUsername("cook@mail.example");
		model.setPassword(password);
		model.setDescription("Sunday Pot Roast & Gravy");
		return model;
	}

	@Test
	public void sharesTheRecipePage() throws Exception {
		new GooglePlusUtil().postToGoogle(model("g-secret"), listener);
		assertEquals("[progress, progress, progress, completed]", calls.toString());
		String posts = StandIns.get(StandIns.GOOGLE_PLUS + "/posts");
		assertTrue(posts.contains("http://cookbook.example/recipes/pot-roast.html</a> Sunday Pot Roast &amp; Gravy"));
	}

	@Test
	public void wrongPasswordFailsTheLogin() {
		new GooglePlusUtil().postToGoogle(model("wrong"), listener);
		assertEquals("[progress, progress, loginFailed, failed: Login failed. Please retry with correct credentials.]",
				calls.toString());
	}
}
