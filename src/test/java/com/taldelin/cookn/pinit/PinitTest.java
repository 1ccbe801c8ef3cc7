package com.taldelin.cookn.pinit;

import static org.junit.Assert.assertEquals;

import com.taldelin.cookn.StandIns;
import com.taldelin.cookn.pinterest.api.PinterestAPI;
import com.taldelin.cookn.pinterest.api.PinterestAPIPin;
import com.taldelin.cookn.pinterest.api.PinterestBoard;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class PinitTest {
	private final List<String> calls = new ArrayList<String>();
	private String boardName;
	private final PintItListener listener = new PintItListener() {
		public void completed() {
			calls.add("completed");
		}

		public void markProgress(int progress) {
			calls.add("progress");
		}

		public void failed(String message) {
			calls.add("failed: " + message);
		}

		public PinterestBoard selectBoard(List<PinterestBoard> boards) {
			for (PinterestBoard board : boards)
				calls.add(board.getName());
			if (boardName == null)
				return boards.get(3);
			PinterestBoard board = new PinterestBoard();
			board.setName(boardName);
			return board;
		}

		public void loginFailed() {
			calls.add("loginFailed");
		}
	};

	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
	}

	private Pinit model(String password) {
		Pinit model = new Pinit();
		model.setMedia("http://cookbook.example/images/mac-cheese.jpg");
		model.setDescription("Mac & Cheese, baked");
		model.setTitle("Mac & Cheese");
		model.setUrl("http://cookbook.example/recipes/mac-cheese.html?serves=4&oven=yes");
		model.setUsername("pinner@mail.example");
		model.setPassword(password);
		return model;
	}

	@Test
	public void pinsTheRecipeOnTheChosenBoard() throws Exception {
		new PinitUtil().pinit(model("PASSWORD_PLACEHOLDER"), listener);
		assertEquals("[progress, progress, Appetizers, Main Dishes, Side Dishes, Holiday, Potatoes, Drinks, progress, completed]",
				calls.toString());
		PinterestAPIPin pin = new PinterestAPI("token-pinner").getPinsFromBoard("pinner", "holiday").get(0);
		assertEquals("Mac & Cheese, baked", pin.getNote());
		assertEquals("http://cookbook.example/recipes/mac-cheese.html?serves=4&oven=yes", pin.getLink());
	}

	@Test
	public void aBoardThatIsNotOfferedIsNotPinnedTo() throws Exception {
		boardName = "Desserts";
		new PinitUtil().pinit(model("PASSWORD_PLACEHOLDER"), listener);
		assertEquals("failed: Board Desserts not found.", calls.get(calls.size() - 1));
		assertEquals(0, new PinterestAPI("token-pinner").getPinsFromBoard("pinner", "appetizers").size());
	}

	@Test
	public void wrongPasswordFailsTheLogin() {
		new PinitUtil().pinit(model("wrong"), listener);
		assertEquals("[progress, loginFailed, failed: Login failed. The username or password you entered is incorrect.]",
				calls.toString());
	}
}
