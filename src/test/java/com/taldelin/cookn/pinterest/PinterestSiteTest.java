package com.taldelin.cookn.pinterest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taldelin.cookn.StandIns;
import com.taldelin.cookn.pinterest4j.exceptions.PinterestAuthException;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class PinterestSiteTest {

	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
	}

	@Test
	public void validUsersAreThoseTheSiteHolds() {
		assertTrue(PinterestUtil.isValidUser("baker"));
		assertFalse(PinterestUtil.isValidUser("nobody"));
		assertFalse(PinterestUtil.isValidUser(""));
	}

	@Test
	public void signsInAndListsTheAccountsBoards() throws Exception {
		List<UserBoard> boards = PinterestBoardUtil.getBoards("pinner@mail.example", "PASSWORD_PLACEHOLDER");
		assertEquals(6, boards.size());
		assertEquals("potatoes", boards.get(4).getBoardid());
		assertEquals("Potatoes", boards.get(4).getTitle());
		assertEquals("pinner", boards.get(4).getUsername());
	}

	@Test
	public void wrongPasswordGivesThePagesMessage() throws Exception {
		try {
			PinterestBoardUtil.getBoards("pinner", "wrong");
			fail();
		} catch (PinterestAuthException e) {
			assertEquals("The username or password you entered is incorrect.", e.getMessage());
		}
	}
}
