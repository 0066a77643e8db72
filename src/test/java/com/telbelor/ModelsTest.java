/*
 * Plain JUnit tests of the analytics event models and two database marks. Each event is checked
 * through its JSON, read back with get, and through its toString layout, mostly for which empty,
 * null or invalid values are left out. Other tests cover the code chosen by receipt type, equality
 * by fields across creation times, and how marks apply partial updates while keeping their id and
 * column types.
 */
package com.telbelor;

import static org.junit.Assert.*;

import analytics.event.*;
import com.devtodev.analytics.internal.domain.DbModel;
import com.devtodev.analytics.internal.storage.EventParam;
import db.*;
import java.util.*;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import purchase.*;

public class ModelsTest {
	/**
	 * An empty price, which events leave out just as they leave out a null one.
	 */
	static final PurchasePrice NONE = new PurchasePrice(Map.of());

	static PurchasePrice price(String name, long amount) {
		return new PurchasePrice(Map.of(name, amount));
	}

	static DeviceInfoEvent device(String adId) {
		// Only the advertising id varies between the devices built here.
		return new DeviceInfoEvent("14", "Android", 420, "1080x2400", 6.5, "Acme", "A1", 3600, 3, false,
				"ua", "aid", adId, "u1", "i1");
	}

	static ReceiptEvent receipt(int type) {
		return new ReceiptEvent(7, 2, 0.99, "o1", "p1", "USD", List.of("q"), type);
	}

	// The named JSON values joined by spaces, "-" for a missing key.
	static String get(Event e, String... keys) throws Exception {
		JSONObject j = new JSONObject(e.getJson());
		return Arrays.stream(keys).map(k -> j.optString(k, "-")).collect(Collectors.joining(" "));
	}

	@Test
	public void adRevenueLeavesOutNullPlacementAndEmptyProgress() throws Exception {
		var full = new AdRevenueEvent(7, "net", 0.5, "menu", "unit", new ArrayList<>(List.of("q")));
		// source is written as sdk even though no constructor argument supplies it.
		assertEquals("adrv 7 net 0.5 sdk menu unit [\"q\"]",
				get(full, "code", "sessionId", "ad_network", "revenue", "source", "placement", "ad_unit", "inProgress"));
		assertTrue(full.toString().contains("\t source: sdk\n\t placement: menu\n\t ad_unit: unit\n\t inProgress: [q]\n"));
		var bare = new AdRevenueEvent(7, "net", 0.5, null, null, new ArrayList<>());
		// A null placement, a null ad_unit and an empty inProgress are left out of both the JSON
		// and toString.
		assertEquals("adrv - - -", get(bare, "code", "placement", "ad_unit", "inProgress"));
		assertTrue(bare.toString().endsWith("\t source: sdk\n"));
	}

	@Test
	public void balanceAndLevelUpWriteOnlyFilledResourceMaps() throws Exception {
		var b = new BalanceEvent(7, price("gold", 5), 3);
		assertEquals("cb 7 3 {\"gold\":5}", get(b, "code", "sessionId", "level", "balance"));
		assertTrue(b.toString().endsWith("\t level: 3\n\t balance: \n\t\tresource: gold amount: 5 \n"));
		// An empty balance is left out of the JSON, and a null one is also left out of toString.
		assertEquals("-", get(new BalanceEvent(7, NONE, 3), "balance"));
		assertTrue(new BalanceEvent(7, null, 3).toString().endsWith("\t level: 3\n"));

		// Built with a null balance and an empty list, both of which stay out of the JSON.
		var l = new LevelUpEvent(4, 7, null, List.of());
		l.setSpent(price("gem", 2));
		// The empty earned map is left out, just as a null one is.
		l.setEarned(NONE);
		assertEquals("lu 4 7 - {\"gem\":2} - - -", get(l, "code", "level", "sessionId", "balance", "spent", "earned", "bought", "inProgress"));
		l.setBought(price("coin", 9));
		assertEquals("{\"coin\":9}", get(l, "bought"));
		assertTrue(l.toString().endsWith("\t sessionId: 7\n\t spent: \n\t\tresource: gem amount: 2 \n\t bought: \n\t\tresource: coin amount: 9 \n"));
	}

	@Test
	public void deviceInfoLeavesOutMissingOrInvalidAdvertisingId() throws Exception {
		assertEquals("di A1 false ab-12 u1", get(device("ab-12"), "code", "model", "isLimitAdTrackingEnabled", "advertisingId", "uuid"));
		assertTrue(device("ab-12").toString().contains("\t androidId: aid\n\t advertisingId: ab-12\n\t uuid: u1\n"));
		// Both values count as invalid and are left out of the JSON and of toString.
		for (String bad : new String[] {null, "0000-00"}) {
			assertEquals("-", get(device(bad), "advertisingId"));
			assertTrue(device(bad).toString().contains("\t androidId: aid\n\t uuid: u1\n"));
		}
	}

	@Test
	public void sessionEventWritesItsSession() throws Exception {
		assertEquals("al 42", get(new SessionEvent(42), "code", "sessionId"));
	}

	@Test
	public void purchaseEventWritesPriceAsObject() throws Exception {
		var p = new PurchaseEvent(2, 7, 1, price("gold", 10), "pack", "p1", null);
		// The price is written as a JSON object, and the null inProgress is left out.
		assertEquals("vp 1 {\"gold\":10} pack p1 -", get(p, "code", "purchaseAmount", "purchasePrice", "purchaseType", "purchaseId", "inProgress"));
		// toString lists the price pairs as parameter key and value, not as resource and amount
		// the way balances do.
		assertTrue(p.toString().contains("\t purchasePrice: \n\t\t parameter key: gold value: 10\n\t purchaseType: pack\n"));
	}

	@Test
	public void receiptCodeFollowsTypeWithSameFields() throws Exception {
		var ok = receipt(ReceiptEvent.RECEIPT_TYPE_VALIDATED);
		String[] keys = {"sessionId", "level", "price", "orderId", "productId", "currencyCode", "inProgress"};
		String fields = get(ok, keys);
		assertEquals("rp 7 2 0.99 o1 p1 USD [\"q\"]", get(ok, "code") + " " + fields);
		String log = ok.toString();
		assertTrue(log.contains("\t orderId: o1\n\t productId: p1\n\t currencyCode: USD\n\t inProgress: [q]\n"));
		// The failed type and the unknown type 5 both give sbs, both from getCode and in the JSON.
		for (int type : new int[] {ReceiptEvent.RECEIPT_TYPE_VALIDATION_FAILED, 5}) {
			var r = receipt(type);
			assertEquals("sbs sbs " + fields, r.getCode() + " " + get(r, "code") + " " + get(r, keys));
			// Runs of ten or more digits are stripped from both strings before comparing, so apart
			// from those only the code line may differ.
			assertEquals(log.replace("code: rp", "code: sbs").replaceAll("\\d{10,}", ""), r.toString().replaceAll("\\d{10,}", ""));
		}
	}

	@Test
	public void transactionsGiveOneObjectEach() throws Exception {
		var t = new TransactionsEvent(List.of(new Transaction("a", new JSONArray().put("t1")),
				new Transaction("b", new JSONArray())), 7);
		// Each transaction becomes one object, and an empty id array is still written.
		assertEquals("sbsr 7 [{\"productID\":\"a\",\"transactionIds\":[\"t1\"]},{\"productID\":\"b\",\"transactionIds\":[]}]",
				get(t, "code", "sessionId", "transactions"));
		// toString prints no transactionIds line for the empty array.
		assertTrue(t.toString().endsWith("\t transactions: \n\t\t productID: a\n\t\t transactionIds: \n\t\t\t t1\n\t\t productID: b\n"));
		var none = new TransactionsEvent(List.of(), 7);
		assertEquals("[]", get(none, "transactions"));
		// With no transactions the JSON still holds an empty array, while toString ends at
		// sessionId.
		assertTrue(none.toString().endsWith("\t sessionId: 7\n"));
	}

	@Test
	public void eventsAreEqualByFieldsWhateverTheirTimestamps() throws Exception {
		List<Supplier<Object>> makers = List.of(
				() -> new AdRevenueEvent(7, "n", 1.0, "p", null, new ArrayList<>(List.of("q"))),
				() -> new BalanceEvent(7, price("gold", 5), 3), () -> new LevelUpEvent(4, 7, price("gold", 5), null),
				() -> device("ab"), () -> new SessionEvent(7),
				() -> new PurchaseEvent(2, 7, 1, price("gold", 10), "pack", "p1", List.of("q")));
		for (Supplier<Object> m : makers) {
			Object a = m.get();
			// The pause makes the two builds happen at different moments, so equality and hashCode
			// must not depend on creation time.
			Thread.sleep(3);
			Object b = m.get();
			assertEquals(a, b);
			assertEquals(a.hashCode(), b.hashCode());
		}
		assertNotEquals(new BalanceEvent(7, price("gold", 5), 3), new BalanceEvent(7, price("gold", 6), 3));
		// Events that differ only in price amount or advertising id are unequal.
		assertNotEquals(device("ab"), device("0000"));
	}

	static Map<String, Object> values(DbModel m) {
		// Maps the name of each parameter a model lists to its value; a duplicate name would throw
		// IllegalStateException.
		return m.toList().stream().collect(Collectors.toMap(EventParam::getName, EventParam::getValue));
	}

	static String columns(DbModel m) {
		// Each column is written as name:type, using the simple class name of its type object.
		return m.getModelColumnsTypes().stream().map(c -> c.getName() + ":" + c.getType().getClass().getSimpleName())
				.collect(Collectors.joining(" "));
	}

	@Test
	public void marksUpdateOnlyNamedFieldsAndKeepTheirId() {
		var p = new PaymentMark(1, 2, "o1");
		// The _id column is not among the listed values.
		assertEquals(Map.of("projectId", new LongValue(2), "orderId", new StringValue("o1")), values(p));
		// Only a known field name is applied; _id and the unknown name other are ignored, so the
		// id stays 1.
		p.updateData(List.of(new EventParam("orderId", new StringValue("o2")), new EventParam("_id", new LongValue(9)),
				new EventParam("other", 5)));
		assertEquals(new PaymentMark(1, 2, "o2"), p);
		p.updateData(List.of(new EventParam("projectId", new LongValue(3))));
		assertEquals(new PaymentMark(1, 3, "o2"), p);
		// projectId is reported as an id column, like _id.
		assertEquals("_id:IdColumnType projectId:IdColumnType orderId:StringColumnType", columns(p));

		var r = new RestoreEventMark(1, 2, false);
		r.updateData(List.of(new EventParam("alreadySendRestoreEvent", new BooleanValue(true)),
				new EventParam("_id", new LongValue(9)), new EventParam("x", 1)));
		assertEquals(Map.of("projectId", new LongValue(2), "alreadySendRestoreEvent", new BooleanValue(true)), values(r));
		r.updateData(List.of(new EventParam("projectId", new LongValue(4))));
		// The later update changes only projectId, and the id key is still 1.
		assertEquals(List.of(1L, 4L, true), List.of(r.getIdKey(), r.getProjectId(), r.getAlreadySendRestoreEvent()));
		assertEquals("_id:IdColumnType projectId:IdColumnType alreadySendRestoreEvent:BooleanColumnType", columns(r));
	}
}
