/*
 * Builds lists of Pinterest board descriptors (RssBoard) and turns stored board lines into one
 * RssPin per board. Boards come from fixed default lists, from scraping a user's profile page, or
 * from a fixed video subset. getStartupFeeds clears the feed folder except feeds.json, then for
 * each line calls processSingleFeed, which downloads the board's .rss file through a temp file.
 * getFirstPin and parseDescription then read the file and fetch the pin's own page for meta data,
 * and downloadFavoriteIcon resolves a site icon URL. The shared state is a lazily created single
 * instance, SITE_URL read once at class load, and the on-disk feed folder.
 */
package com.taldelin.cookn.pinterest.rss;

import com.taldelin.cookn.core.support.FileSupport;
import com.taldelin.cookn.util.PostUtility;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PinterestRss {

	public static final String MOST_CAPTURED_RECIPE_OF_THE_WEEK = "Most Captured Recipe of the Week";
	public static final String MOST_CAPTURED_RECIPE_OF_THE_DAY = "Most Captured Recipe of the Day";
	public static final String COOKN_PREMIUM = "Cook'n Premium";
	/**
	 * Created on the first getInstance call and reused for every later call.
	 */
	private static PinterestRss helper;
	/**
	 * Joins the fields of one stored board line and is also the pattern getStartupFeeds splits on;
	 * String.split treats it as a regex, and its two characters have no special meaning there.
	 */
	public static final String SEPARATOR = "->";
	public static final String defaultUsername = "cooknsoftware";
	/**
	 * The "pinterest.url" system property overrides the base address; a "/" or a path is appended
	 * to it, so a value with a trailing slash would give a double slash.
	 */
	private static final String SITE_URL = System.getProperty("pinterest.url", "http://pinterest.com");
	
	private PinterestRss(){ }
	
	public static PinterestRss getInstance(){
		if(helper == null)
			helper = new PinterestRss();
		return helper;
	}
	
	/**
	 * Each board gets a display order from count, which starts at 1 after the two fixed boards
	 * (orders 0 and 1) and rises by one per added board. The partner check is null-safe: a null
	 * partner takes the else branch and adds the random-recipe board. Boards with an empty board
	 * id and a non-empty last field are other users' "feed" boards.
	 */
	public List<RssBoard> getDefaultFeeds(String partner, boolean isPremiumMember){
		List<RssBoard> rssFolders = new ArrayList<RssBoard>();
		RssBoard folder = new RssBoard("cooknsoftware", MOST_CAPTURED_RECIPE_OF_THE_DAY, "", "", 0);
		rssFolders.add(folder);
		folder = new RssBoard("cooknsoftware", MOST_CAPTURED_RECIPE_OF_THE_WEEK, "", "", 1);
		rssFolders.add(folder);
		
		// Premium membership and the partner branch each shift the order of every later board by
		// one.
		int count = 1;
		if (isPremiumMember) {
			RssBoard rssFolder = new RssBoard("cooknsoftware", COOKN_PREMIUM, "cookn-premium", "", count++);
			rssFolders.add(rssFolder);
		}
		if(partner != null && partner.equals("campchef")){
			RssBoard campChef = new RssBoard("campchefmfr", "", "feed", "campchefmfr", count++);
			rssFolders.add(campChef);
		} else{
			RssBoard folder1 = new RssBoard("cooknsoftware", "Random Cook'n Recipe", "", "", count++);
			rssFolders.add(folder1);
		}
		RssBoard folder2 = new RssBoard("cooknsoftware", "Cook'n Daily", "cookn-daily", "", count++);
		rssFolders.add(folder2);
		folder2 = new RssBoard("cooknsoftware", "Recipe of the Day", "recipe-of-the-day", "", count++);
		rssFolders.add(folder2);
		folder2 = new RssBoard("cooknsoftware", "Whats New", "getting-to-know-cook-n", "", count++);
		rssFolders.add(folder2);
		folder2 = new RssBoard("cooknsoftware", "Cook'n Recipe Videos", "cookn-recipe-videos", "", count++);
		rssFolders.add(folder2);
		
		RssBoard b = new RssBoard("allrecipes", "", "feed", "allrecipes", count++);
		rssFolders.add(b);
		RssBoard b1 = new RssBoard("pillsbury", "", "feed", "pillsbury", count++);
		rssFolders.add(b1);	
		RssBoard f1 = new RssBoard("cooknsoftware", "TipHero Videos", "tiphero-videos", "", count++);
		rssFolders.add(f1);
		RssBoard f2 = new RssBoard("fooddotcom", "", "feed", "fooddotcom", count++);
		rssFolders.add(f2);
		RssBoard f3 = new RssBoard("bettycrocker", "", "feed", "bettycrocker", count++);
		rssFolders.add(f3);
		RssBoard f4 = new RssBoard("buzzfeedvideo", "", "tasty", "BuzzFeed Videos", count++);
		rssFolders.add(f4);
		RssBoard f5 = new RssBoard("taste_of_home", "", "feed", "taste_of_home", count++);
		rssFolders.add(f5);
		RssBoard f6 = new RssBoard("foodnetwork", "", "feed", "foodnetwork", count++);
		rssFolders.add(f6);
		RssBoard f7 = new RssBoard("kraftrecipes", "", "feed", "kraftrecipes", count++);
		rssFolders.add(f7);
		RssBoard f8 = new RssBoard("cooknsoftware", "Delish Videos", "delish-videos", "", count++);
		rssFolders.add(f8);
		RssBoard f9 = new RssBoard("readyseteat", "", "feed", "readyseteat", count++);
		rssFolders.add(f9);
		RssBoard f10 = new RssBoard("rhodesbread", "", "feed", "rhodesbread", count++);
		rssFolders.add(f10);
		RssBoard f11 = new RssBoard("mccormickspices", "", "feed", "mccormickspices", count++);
		rssFolders.add(f11);	
		RssBoard f13 = new RssBoard("jocooks", "", "feed", "jocooks", count++);
		rssFolders.add(f13);	
		RssBoard f14 = new RssBoard("kingarthurflour", "", "feed", "kingarthurflour", count++);
		rssFolders.add(f14);	
		RssBoard f15 = new RssBoard("eatingwell", "", "feed", "eatingwell", count++);
		rssFolders.add(f15);
		RssBoard f16 = new RssBoard("brteam", "", "feed", "brteam", count++);
		rssFolders.add(f16);
		RssBoard f17 = new RssBoard("foodnetworkuk", "", "feed", "foodnetworkuk", count++);
		rssFolders.add(f17);
		RssBoard f18 = new RssBoard("gourmetlive", "", "feed", "gourmetlive", count++);
		rssFolders.add(f18);
		
		return rssFolders;
	}
	/**
	 * Builds the same kind of list as getDefaultFeeds, with no partner branch, so the
	 * random-recipe board is always added. It also adds two boards that getDefaultFeeds lacks.
	 */
	public List<RssBoard> getDefaultSelectedFeeds(boolean isPremiumMember){
		List<RssBoard> rssFolders = new ArrayList<RssBoard>();
		RssBoard folder = new RssBoard("cooknsoftware", MOST_CAPTURED_RECIPE_OF_THE_DAY, "", "", 0);
		rssFolders.add(folder);
		folder = new RssBoard("cooknsoftware", MOST_CAPTURED_RECIPE_OF_THE_WEEK, "", "", 1);
		rssFolders.add(folder);
		
		int count = 1;
		if (isPremiumMember) {
			RssBoard rssFolder = new RssBoard("cooknsoftware", COOKN_PREMIUM, "cookn-premium", "", count++);
			rssFolders.add(rssFolder);
		}
		
		RssBoard folder1 = new RssBoard("cooknsoftware", "Random Cook'n Recipe", "", "", count++);
		rssFolders.add(folder1);
		RssBoard folder2 = new RssBoard("cooknsoftware", "Cook'n Daily", "cookn-daily", "", count++);
		rssFolders.add(folder2);
		folder2 = new RssBoard("cooknsoftware", "Recipe of the Day", "recipe-of-the-day", "", count++);
		rssFolders.add(folder2);
		folder2 = new RssBoard("cooknsoftware", "Whats New", "getting-to-know-cook-n", "", count++);
		rssFolders.add(folder2);
		folder2 = new RssBoard("cooknsoftware", "Cook'n Recipe Videos", "cookn-recipe-videos", "", count++);
		rssFolders.add(folder2);
		
		RssBoard b = new RssBoard("allrecipes", "", "feed", "allrecipes", count++);
		rssFolders.add(b);
		RssBoard b1 = new RssBoard("pillsbury", "", "feed", "pillsbury", count++);
		rssFolders.add(b1);	
		RssBoard f1 = new RssBoard("cooknsoftware", "TipHero Videos", "tiphero-videos", "", count++);
		rssFolders.add(f1);
		RssBoard f1b = new RssBoard("tiphero", "", "feed", "TipHero Videos", count++);
		rssFolders.add(f1b);
		RssBoard f2 = new RssBoard("fooddotcom", "", "feed", "fooddotcom", count++);
		rssFolders.add(f2);
		RssBoard f3 = new RssBoard("bettycrocker", "", "feed", "bettycrocker", count++);
		rssFolders.add(f3);
		RssBoard f4 = new RssBoard("buzzfeedvideo", "", "tasty", "BuzzFeed Videos", count++);
		rssFolders.add(f4);
		RssBoard f4b = new RssBoard("epicurious", "", "feed", "epicurious", count++);
		rssFolders.add(f4b);
		RssBoard f5 = new RssBoard("taste_of_home", "", "feed", "taste_of_home", count++);
		rssFolders.add(f5);
		RssBoard f6 = new RssBoard("foodnetwork", "", "feed", "foodnetwork", count++);
		rssFolders.add(f6);
		RssBoard f7 = new RssBoard("kraftrecipes", "", "feed", "kraftrecipes", count++);
		rssFolders.add(f7);
		RssBoard f8 = new RssBoard("cooknsoftware", "Delish Videos", "delish-videos", "", count++);
		rssFolders.add(f8);
		RssBoard f9 = new RssBoard("readyseteat", "", "feed", "readyseteat", count++);
		rssFolders.add(f9);
		RssBoard f10 = new RssBoard("rhodesbread", "", "feed", "rhodesbread", count++);
		rssFolders.add(f10);
		RssBoard f11 = new RssBoard("mccormickspices", "", "feed", "mccormickspices", count++);
		rssFolders.add(f11);	
		RssBoard f13 = new RssBoard("jocooks", "", "feed", "jocooks", count++);
		rssFolders.add(f13);	
		RssBoard f14 = new RssBoard("kingarthurflour", "", "feed", "kingarthurflour", count++);
		rssFolders.add(f14);	
		RssBoard f15 = new RssBoard("eatingwell", "", "feed", "eatingwell", count++);
		rssFolders.add(f15);
		RssBoard f16 = new RssBoard("brteam", "", "feed", "brteam", count++);
		rssFolders.add(f16);
		RssBoard f17 = new RssBoard("foodnetworkuk", "", "feed", "foodnetworkuk", count++);
		rssFolders.add(f17);
		RssBoard f18 = new RssBoard("gourmetlive", "", "feed", "gourmetlive", count++);
		rssFolders.add(f18);
		
		return rssFolders;
	}
	
	/**
	 * Five fields per line, joined by SEPARATOR: the owner name, a title, a board id, a display
	 * name and an order, with orders 0 through 29 over 30 lines. An empty field becomes an empty
	 * slot between separators, so "a->->->->0" splits into five parts, which is what
	 * getStartupFeeds requires.
	 */
	public static final String oldDefaultFeeds = 
			"cooknsoftware"+SEPARATOR + MOST_CAPTURED_RECIPE_OF_THE_DAY+SEPARATOR+SEPARATOR+SEPARATOR+"0"+"\n"+
			"cooknsoftware"+SEPARATOR + MOST_CAPTURED_RECIPE_OF_THE_WEEK+SEPARATOR+SEPARATOR+SEPARATOR+"1"+"\n"+
			"cooknsoftware"+SEPARATOR + "Random Cook'n Recipe"+SEPARATOR+SEPARATOR+SEPARATOR+"2"+"\n"+
			"cooknsoftware"+SEPARATOR + "Cook'n Daily"+SEPARATOR+"cookn-daily"+SEPARATOR+SEPARATOR+"3"+"\n"+
			"cooknsoftware"+SEPARATOR + "Recipe of the Day"+SEPARATOR+"recipe-of-the-day"+SEPARATOR+SEPARATOR+"4"+"\n"+
			"cooknsoftware"+SEPARATOR + "Whats New"+SEPARATOR+"getting-to-know-cook-n"+SEPARATOR+SEPARATOR+"5"+"\n"+
			"rachaelrayshow"+SEPARATOR+SEPARATOR+"feed"+SEPARATOR+"rachaelrayshow"+SEPARATOR+"6"+"\n"+
			"brteam"+SEPARATOR+SEPARATOR+"feed"+SEPARATOR+"brteam"+SEPARATOR+"7"+"\n"+
			"bettycrocker"+SEPARATOR+SEPARATOR+"feed"+SEPARATOR+"bettycrocker"+SEPARATOR+"8"+"\n"+
			"fooddotcom"+SEPARATOR+SEPARATOR+"feed"+SEPARATOR+"fooddotcom"+SEPARATOR+"9"+"\n"+
			"taste_of_home"+SEPARATOR+SEPARATOR+"feed"+SEPARATOR+"taste_of_home"+SEPARATOR+"10"+"\n"+
			"weightwatchers"+SEPARATOR+SEPARATOR+"feed"+SEPARATOR+"weightwatchers"+SEPARATOR+"11"+"\n"+
			"vegtimes"+SEPARATOR+SEPARATOR+"feed"+SEPARATOR+"vegtimes"+SEPARATOR+"12"+"\n"+
			"bonappetitmag"+SEPARATOR+SEPARATOR+"feed"+SEPARATOR+"bonappetitmag"+SEPARATOR+"13"+"\n"+
			"eatingwell"+SEPARATOR+SEPARATOR+"feed"+SEPARATOR+"eatingwell"+SEPARATOR+"14"+"\n"+
			"finecooking"+SEPARATOR+SEPARATOR+"feed"+SEPARATOR+"finecooking"+SEPARATOR+"15"+"\n"+
			"foodnetworkuk"+SEPARATOR+SEPARATOR+"feed"+SEPARATOR+"foodnetworkuk"+SEPARATOR+"16"+"\n"+
			"gourmetlive"+SEPARATOR+SEPARATOR+"feed"+SEPARATOR+"gourmetlive"+SEPARATOR+"17"+"\n"+
			"kingarthurflour"+SEPARATOR+SEPARATOR+"feed"+SEPARATOR+"kingarthurflour"+SEPARATOR+"18"+"\n"+
			"kraftrecipes"+SEPARATOR+SEPARATOR+"feed"+SEPARATOR+"kraftrecipes"+SEPARATOR+"19"+"\n"+
			"mccormickspices"+SEPARATOR+SEPARATOR+"feed"+SEPARATOR+"mccormickspices"+SEPARATOR+"20"+"\n"+
			"puffpastry"+SEPARATOR+SEPARATOR+"feed"+SEPARATOR+"puffpastry"+SEPARATOR+"21"+"\n"+
			"relishrecipes"+SEPARATOR+SEPARATOR+"feed"+SEPARATOR+"relishrecipes"+SEPARATOR+"22"+"\n"+
			"readyseteat"+SEPARATOR+SEPARATOR+"feed"+SEPARATOR+"readyseteat"+SEPARATOR+"23"+"\n"+
			"williamssonoma"+SEPARATOR+SEPARATOR+"feed"+SEPARATOR+"williamssonoma"+SEPARATOR+"24"+"\n"+
			"testkitchen"+SEPARATOR+SEPARATOR+"feed"+SEPARATOR+"testkitchen"+SEPARATOR+"25"+"\n"+
			"jocooks"+SEPARATOR+SEPARATOR+"feed"+SEPARATOR+"jocooks"+SEPARATOR+"26"+"\n"+
			"pillsbury"+SEPARATOR+SEPARATOR+"feed"+SEPARATOR+"pillsbury"+SEPARATOR+"27"+"\n"+
			"epicurious"+SEPARATOR+SEPARATOR+"feed"+SEPARATOR+"epicurious"+SEPARATOR+"28"+"\n"+
			"foodnetwork"+SEPARATOR+SEPARATOR+"feed"+SEPARATOR+"foodnetwork"+SEPARATOR+"29";
	
	/**
	 * Tries three sources in turn and returns as soon as one has matching elements. IOException
	 * from the first page fetch, including a malformed URL, is rethrown. Any runtime failure, such
	 * as a bad href or bad JSON, reaches the outer catch-all and yields an empty list, which
	 * discards boards already collected. A null or empty username gives an empty list without any
	 * request.
	 */
	public List<RssBoard> getBoards(String username) throws IOException {
		try{
			if(username != null && !username.isEmpty()){
				List<RssBoard> rssFolders = new ArrayList<RssBoard>();
				StringBuilder sb = new StringBuilder();
				sb.append(SITE_URL + "/").append(username).append("/");
				URL url = new URL(sb.toString());
				// The timeout is in milliseconds, so 1000000 allows up to 1000 seconds.
				Document doc = Jsoup.parse(url, 1000000);
				Elements els = doc.getElementsByAttributeValue("class", "pin pinBoard");
				int processingOrder = 0;
				if(!els.isEmpty()){
					for(Element boardEl : els){
						// Reassigning els does not disturb the outer for-each, whose iterator was
						// taken from the original collection before the loop began.
						els = boardEl.getElementsByTag("h3");
						if(els.isEmpty()){
							continue;
						}
						for(Element headerElement : els){
							Elements children = headerElement.getElementsByTag("a");
							if(children.isEmpty()){
								continue;
							}
							// Only the first anchor under each header is used because of the
							// break, so a header with several links gives one board.
							for(Element child : children){
								String href = child.attr("href");
								StringBuilder configId = new StringBuilder();
								// Reads the characters after the leading slash up to the next
								// slash. For "/user/board-name/" this gives "user"; an href
								// without a slash after index 1 throws
								// StringIndexOutOfBoundsException.
								for(int j = 1; href.charAt(j) != '/'; j++){
									configId.append(href.charAt(j));
								}
								// Drops the trailing slash and keeps the last path segment, so
								// "/user/board-name/" gives "board-name". The href must end in a
								// slash, or the last character of the id is lost.
								String folderid = href.substring(0,href.length()-1);
								folderid = folderid.substring(folderid.lastIndexOf("/")+1);
								RssBoard rssFolder = new RssBoard(configId.toString(), headerElement.text(), folderid, configId.toString());
								rssFolder.setDisplayOrder(processingOrder);
								rssFolders.add(rssFolder);
								processingOrder++;
								break;
							}
						}
					}
					return rssFolders;
				}
				// Second layout: the board wrapper is itself the anchor, and its first h3 gives
				// the title.
				els = doc.getElementsByAttributeValue("class", "boardLinkWrapper");
				if(!els.isEmpty()){
					for(Element boardEl : els){
						if(!boardEl.tagName().equals("a")){
							continue;
						}
						els = boardEl.getElementsByTag("h3");
						if(els.isEmpty()){
							continue;
						}
						Element el = els.first();
						String href = boardEl.attr("href");
						StringBuilder configId = new StringBuilder();
						for(int j = 1; href.charAt(j) != '/'; j++){
							configId.append(href.charAt(j));
						}
						String folderid = href.substring(0,href.length()-1);
						folderid = folderid.substring(folderid.lastIndexOf("/")+1);
						RssBoard rssFolder = new RssBoard(configId.toString(), el.text(), folderid, configId.toString());
						rssFolder.setDisplayOrder(processingOrder);
						rssFolders.add(rssFolder);
						processingOrder++;
					}
					return rssFolders;
				}
				// Neither page layout matched; ask the board resource endpoint instead
				sb = new StringBuilder();
				// The username is placed into the query without encoding, so characters that need
				// escaping would reach the request as they are.
				sb.append(SITE_URL + "/resource/NoopResource/get/?data=%7B%22options%22%3A%7B%7D%2C%22module%22%3A%7B%22name%22%3A%22UserBoards%22%2C%22options%22%3A%7B%22username%22%3A%22");
				sb.append(username).append("%22%2C%22secret_board_count%22%3A0%7D%2C%22append%22%3Afalse%2C%22errorStrategy%22%3A0%7D%2C%22context%22%3A%7B%22app_version%22%3A%225ad1cd0%22%7D%7D&source_url=%2F");
				sb.append(username).append("%2F&_=1373351003891");
				HttpGet get = new HttpGet(sb.toString());
				HttpClient client = new DefaultHttpClient();
				get.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/27.0.1453.116 Safari/537.36");
				HttpResponse response;
				// Network and protocol errors here are printed and give an empty list, unlike the
				// rethrow at the outer level.
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();				
					String val = PostUtility.readHtml(entity);				
					if(val == null || val.isEmpty()){
						return rssFolders;
					}
					// The response must be a JSON object with a "module" object holding an "html"
					// string; a missing key throws and falls to the outer catch-all.
					JSONObject jObject = new JSONObject(val);
					JSONObject moduleRespObject = jObject.getJSONObject("module");
					String html = moduleRespObject.getString("html");
					doc = Jsoup.parse(html);
					els = doc.getElementsByAttributeValue("class", "boardLinkWrapper");
					for(Element el : els){
						if(!el.tagName().equals("a")){
							continue;
						}
						String href = el.attr("href");
						StringBuilder configId = new StringBuilder();
						for(int j = 1; href.charAt(j) != '/'; j++){
							configId.append(href.charAt(j));
						}
						els = el.getElementsByClass("boardName");
						String folderid = href.substring(0,href.length()-1);
						folderid = folderid.substring(folderid.lastIndexOf("/")+1);
						// Takes the first element with class boardName; if there is none, get(0)
						// throws and the whole call returns an empty list.
						RssBoard rssFolder = new RssBoard(configId.toString(), els.get(0).text(), folderid, configId.toString());
						rssFolder.setDisplayOrder(processingOrder);
						rssFolders.add(rssFolder);
						processingOrder++;
					}
					return rssFolders;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return rssFolders;
				
			} else{
				return new ArrayList<RssBoard>();
			}	
		} catch(IOException e){
			throw e;
		}		
		catch (Exception e) {
			e.printStackTrace();
		}		
		return new ArrayList<RssBoard>();
	}


	/**
	 * Returns one pin per usable line, in input order, and skips lines whose pin comes back null.
	 * The listener is told setWorked once per line, including lines without exactly five parts,
	 * and completed once at the end. For empty, null or "null" input it gets neither call.
	 */
	public List<RssPin> getStartupFeeds(String storeFeeds, RssFeedListener listener){
		// getFeedFile(null) is used as the feed directory here: it is created if absent and then
		// listed.
		File file = FileSupport.getFeedFile(null);
		if(!file.exists()){
			file.mkdir();
		}
		// Deletes every cached file except feeds.json, so board downloads from earlier runs are
		// gone before processSingleFeed looks for them.
		for(File f : file.listFiles()){
			if(!f.getName().equals("feeds.json")){
				f.delete();
			}
		}
		List<RssPin> results = new ArrayList<RssPin>();
		String defaultFeeds = storeFeeds;
		if(defaultFeeds == null || defaultFeeds.isEmpty()){
			return results;
		}
		// The stored value may be the literal text "null", which is treated like an empty list.
		if(defaultFeeds.equals("null")){
			return results;
		}
		for(String line : defaultFeeds.split("[\n]")){
			String[] parts = line.split(SEPARATOR);
			if(parts.length == 5){
				RssPin pin = null;
				// The random-recipe line has no board to download, so its pin comes from the
				// listener. Without a listener that line yields nothing.
				if(parts[1].equals("Random Cook'n Recipe")){
					if(listener != null){
						pin = listener.getRandomRecipe();
					}
				} else{
					pin = processSingleFeed(parts[0], parts[2]);
				}
				if(pin != null){
					results.add(pin);
				}
			}
			if(listener != null){
				listener.setWorked();
			}
		}
		if(listener != null){
			listener.completed();
		}
		return results;
	}
	
	/**
	 * Downloads SITE_URL/username/feedid.rss into a temp file in the feed folder, then renames it
	 * over username_feedid.rss. A failed download falls back to an existing cached file; with
	 * neither, it returns null.
	 */
	private RssPin processSingleFeed(String username, String feedid){
		String rssFileName = username + "_" + feedid + ".rss";
		String rssTempFileName = username + "_" + feedid + "_temp.rss";
		StringBuilder url = new StringBuilder();
		url.append(SITE_URL + "/").append(username);
		url.append("/").append(feedid).append(".rss");
		File destinationTmpFile = FileSupport.getFeedFile(rssTempFileName);
		File destinationFile = FileSupport.getFeedFile(rssFileName);
		boolean fileDownloaded = false;
		try{
			// Both connect and read timeouts are in milliseconds, 1000000 each.
			FileUtils.copyURLToFile(new URL(url.toString()), destinationTmpFile, 1000000, 1000000);
			fileDownloaded = true;
		} catch(MalformedURLException e){
			e.printStackTrace();
			fileDownloaded = false;
		} catch(IOException e){
			e.printStackTrace();
			fileDownloaded = false;
		}
		
		File fileToParse = null;
		if(fileDownloaded){
			if(!destinationFile.exists()){
				destinationTmpFile.renameTo(destinationFile);
				fileToParse = destinationFile;
			} else{
				try {
					// Both branches replace the cached file with the fresh download. If the
					// comparison itself throws, fileToParse stays null and the method returns
					// null.
					if(!FileUtils.contentEquals(destinationFile, destinationTmpFile)){
						destinationFile.delete();
						destinationTmpFile.renameTo(destinationFile);
						fileToParse = destinationFile;
						
					} else{
						destinationFile.delete();
						destinationTmpFile.renameTo(destinationFile);
						fileToParse = destinationFile;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else{
			if(destinationFile.exists()){
				fileToParse = destinationFile;
			}
		}
		if(fileToParse != null){
			return getFirstPin(fileToParse, username);
		} else{
			return null;
		}
	}
	
	/**
	 * Walks the RSS items in order, building a new pin for each, and stops at the first whose
	 * description yields a link. If none does, the pin from the last item is returned without a
	 * link; with no items it returns null.
	 */
	private RssPin getFirstPin(File f, String username){
		RssPin pin = null;
		try {
			Document doc = Jsoup.parse(f, "utf-8");
			Elements els = doc.getElementsByTag("item");
			if(els.isEmpty()){
				return pin;
			}
			for(Element el : els){
				pin = new RssPin();
				String title = getTextFromElement("title", el);
				pin.setTitle(title);
				String description = getTextFromElement("description", el);
				parseDescription(description, pin, username);
				if(pin.getLink() != null){
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return pin;
	}
	
	/**
	 * Leaves the pin untouched if the description has no anchor or the anchor's href is empty. The
	 * href is taken as a path and prefixed with SITE_URL.
	 */
	private void parseDescription(String description, RssPin pin, String username){
		Document doc = Jsoup.parse(description);
		Element el = getFirstElement("a", doc);
		if(el != null){
			final String link = el.attr("href");
			if(link == null || link.isEmpty()){
				return;
			}
			final StringBuilder sb = new StringBuilder();
			sb.append(SITE_URL).append(link);
			pin.setLink(sb.toString());
			Element img = getFirstElement("img", doc);
			if(img != null){
				String src = img.attr("src");
				pin.setImage(src);
				
			}
			// Removing the anchor's outer HTML keeps the rest of the description as the fallback
			// text if the pin page cannot be fetched.
			description = description.replace(el.outerHtml(), "");
			pin.setDescription(description);
			try {
				Document pindoc = Jsoup.parse(new URL(pin.getLink()), 1000000);
				Elements pinEls = pindoc.getElementsByTag("meta");
				String source = getMetadata(pinEls, "pinterestapp:source");
				if(source != null && !source.isEmpty()){
					downloadFavoriteIcon(pin, source, username);
				}
				// Overwrites the description with og:description. getMetadata returns an empty
				// string when the tag is missing, so a fetched page without that tag leaves the
				// description empty.
				description = getMetadata(pinEls, "og:description");
				pin.setDescription(description);
				String sourceLink = getMetadata(pinEls, "pinterestapp:source");
				pin.setSourceLink(sourceLink);
				// With no source meta tag, the source link falls back to the pin's own link.
				if(pin.getSourceLink() == null || pin.getSourceLink().isEmpty()){
					pin.setSourceLink(pin.getLink());
				}
				// abbreviate caps the length at 100 including the ellipsis, so a 150-character
				// description becomes its first 97 characters plus "...".
				pin.setDescription(StringUtils.abbreviate(pin.getDescription(), 100));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
	}
	
	/**
	 * Stores only a URL on the pin. The icon file is downloaded just to test that it is non-empty,
	 * then deleted.
	 */
	private void downloadFavoriteIcon(RssPin pin, String source, String username){
		File f = FileSupport.getFeedFile(username + "_favicon.ico");
		try {
			URL sourceUrl = new URL(source);
			// Keeps only the protocol and host of the source and appends /favicon.ico.
			URL iconUrl = new URL(sourceUrl.getProtocol() + "://" + sourceUrl.getHost() + "/favicon.ico");
			try{
				FileUtils.copyURLToFile(iconUrl, f);
				// A zero-length download means no usable icon at the root, so the page's own icon
				// link is tried. If that finds nothing, the root URL is still stored.
				if(f.length() == 0){
					URL temp = fetchIconFromPage(sourceUrl);
					if(temp != null){
						iconUrl = temp;
					}
				}
				f.delete();
				pin.setFaviconSource(iconUrl.toString());
			} catch(Exception e){
				URL temp = fetchIconFromPage(sourceUrl);
				if(temp != null){
					iconUrl = temp;
					pin.setFaviconSource(iconUrl.toString());
				}
					
			}
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns the first link element whose rel matches "shortcut icon" exactly, ignoring case, or
	 * null. Reading "abs:href" resolves a relative href against the page URL. An empty result
	 * makes new URL throw MalformedURLException, which is an IOException, so the method returns
	 * null.
	 */
	private URL fetchIconFromPage(URL url){
		URL iconUrl = null;
		try {
			Document doc = Jsoup.connect(url.toString()).userAgent("Mozilla").get();
			Elements els = doc.getElementsByTag("link");
			if(els.isEmpty()){
				return iconUrl;
			}
			for(Element el : els){
				if(!el.hasAttr("rel")){
					continue;
				}
				if(el.attr("rel").equalsIgnoreCase("shortcut icon")){
					String href = el.attr("abs:href");
					iconUrl = new URL(href);
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return iconUrl;
	}
	
	/**
	 * Matches meta tags on the "property" attribute and returns the content of the first match. It
	 * returns an empty string, never null, when nothing matches.
	 */
	private String getMetadata(Elements els, String attr){
		String text = "";
		if(els.isEmpty()){
			return text;
		}
		for(Element el : els){
			String val = el.attr("property");
			if (val != null && val.equals(attr)){
				text = el.attr("content");
				break;
			}
		}
		return text;
	}
	/**
	 * Returns the text of the first matching element, or an empty string when none exists.
	 */
	private String getTextFromElement(String tag, Element el){
		String text = "";
		if((el = getFirstElement(tag, el)) != null){
			return el.text();
		}
		return text;
	}
	/**
	 * getElementsByTag searches the element itself and its descendants in document order, so this
	 * returns the first match or null.
	 */
	private Element getFirstElement(String tag, Element el){
		Elements els = el.getElementsByTag(tag);
		if(els.isEmpty()){
			return null;
		}
		for(Element child : els){
			return child;
		}
		return null;
	}

	/**
	 * The list order differs from the display orders (6, 8, 7, 10), so a caller that sorts by
	 * order gets a different sequence.
	 */
	public List<RssBoard> getVideoBoards() {
		List<RssBoard> rssFolders = new ArrayList<RssBoard>();
		RssBoard f = new RssBoard("cooknsoftware", "Cook'n Recipe Videos", "cookn-recipe-videos", "", 6);
		rssFolders.add(f);
		f = new RssBoard("cooknsoftware", "TipHero Videos", "tiphero-videos", "", 8);
		rssFolders.add(f);
		f = new RssBoard("buzzfeedvideo", "", "tasty", "BuzzFeed Videos", 7);
		rssFolders.add(f);
		f = new RssBoard("cooknsoftware", "Delish Videos", "delish-videos", "", 10);
		rssFolders.add(f);
		return rssFolders;
	}
	
}
