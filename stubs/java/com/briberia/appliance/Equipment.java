/*
 * Stand-in for the frame's hardware, part of the appliance stand-in: the frames, slots and cards
 * read from the equipment data file (stubs/appliance/equipment-frames.txt, whose header gives the
 * line format), with their live state: cards taken away by a reset for a while, options switched
 * on and off. What is shown depends on the frame model running now (NativeInfo), so the Kaleido
 * expansion shows its frame as soon as it is enabled.
 */
package com.briberia.appliance;

import com.briberia.commons.lang.NativeInfo;
import com.briberia.monako.sam.snapshot.SnapCard;
import com.briberia.monako.sam.snapshot.SnapEquipment;
import com.briberia.monako.sam.snapshot.SnapFrame;
import com.briberia.monako.sam.snapshot.SnapOption;
import com.briberia.monako.sam.snapshot.SnapProperty;
import com.briberia.monako.sam.snapshot.SnapSlot;
import com.briberia.monako.sam.snapshot.SnapStatus;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Predicate;

public class Equipment {

	public static final String FILE_NAME = "equipment-frames.txt";

	/** Something of the data file, limited or not to some frame models. */
	static class Node {
		Set<String> models;

		boolean fits(String modelId) {
			return models == null || models.contains(modelId);
		}
	}

	static class Frame extends Node {
		String name;
		final List<Slot> slots = new ArrayList<Slot>();
	}

	static class Slot extends Node {
		Frame frame;
		String name;
		boolean virtual;
		int logicalId;
		int hardId;
		boolean master;
		final List<Card> cards = new ArrayList<Card>();
		/** While the time is before this, the card is away (reset or restart). */
		volatile long absentUntil;
	}

	static class Card extends Node {
		String name;
		String uri;
		String serialNumber;
		final List<Item> items = new ArrayList<Item>();

		String serialNumberURI() {
			return uri + "#serialNumber";
		}
	}

	/** A property, status or option of a card. */
	static class Item extends Node {
		char kind; // 'p'roperty, 's'tatus, 'o'ption
		String description;
		String uri;
		String value; // property value or status state
		boolean keyRequired;
		volatile boolean enabled;
		String key;
	}

	private final List<Frame> frames = new ArrayList<Frame>();
	private final Timer timer = new Timer("card resets", true);

	/** @throws IOException when the file cannot be read or a line is not understood */
	public static Equipment load(File file) throws IOException {
		Equipment equipment = new Equipment();
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		Frame frame = null;
		Slot slot = null;
		Card card = null;
		for (int n = 0; n < lines.size(); n++) {
			String line = lines.get(n).trim();
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			String where = file.getName() + ":" + (n + 1) + ": ";
			String[] words = line.split("\\s+", 2);
			String keyword = words[0];
			String rest = words.length > 1 ? words[1] : "";
			Set<String> models = null;
			if (rest.startsWith("@")) {
				String[] parts = rest.split("\\s+", 2);
				models = new HashSet<String>(Arrays.asList(parts[0].substring(1).split(",")));
				rest = parts.length > 1 ? parts[1] : "";
			}
			String[] f = rest.split("\\|", -1);
			for (int i = 0; i < f.length; i++) {
				f[i] = f[i].trim();
			}
			try {
				switch (keyword) {
				case "frame":
					frame = new Frame();
					frame.models = models;
					frame.name = f[0];
					equipment.frames.add(frame);
					slot = null;
					card = null;
					break;
				case "slot":
					slot = new Slot();
					slot.models = models;
					slot.frame = frame;
					slot.virtual = "virtual".equals(f[0]);
					slot.logicalId = Integer.parseInt(f[1]);
					slot.hardId = Integer.parseInt(f[2]);
					slot.name = f[3];
					slot.master = f.length > 4 && "master".equals(f[4]);
					frame.slots.add(slot);
					card = null;
					break;
				case "card":
					card = new Card();
					card.models = models;
					card.name = f[0];
					card.uri = f[1];
					card.serialNumber = f[2];
					slot.cards.add(card);
					break;
				case "property":
				case "status":
					card.items.add(item(models, keyword.charAt(0), f[0], card.uri + "#" + f[1], f[2]));
					break;
				case "option":
					Item option = item(models, 'o', f[0], card.uri + "#" + f[1], null);
					option.keyRequired = "key".equals(f[2]);
					option.enabled = "on".equals(f[3]);
					option.key = f.length > 4 && f[4].length() > 0 ? f[4] : null;
					card.items.add(option);
					break;
				case "video":
					String video = "Video " + f[0];
					card.items.add(item(models, 'p', video + " - Video format", card.uri + "#video" + f[0] + "Format", f[1]));
					card.items.add(item(models, 's', video + " - Video loss", card.uri + "#video" + f[0] + "Loss", "present".equals(f[2]) ? "normal" : "error"));
					card.items.add(item(models, 's', video + " - EAV/SAV detection error", card.uri + "#video" + f[0] + "EavSav", "error".equals(f[3]) ? "error" : "normal"));
					break;
				default:
					throw new IOException(where + "unknown record '" + keyword + "'");
				}
			} catch (NullPointerException | ArrayIndexOutOfBoundsException | NumberFormatException e) {
				throw new IOException(where + "misplaced or incomplete record: " + line, e);
			}
		}
		return equipment;
	}

	private static Item item(Set<String> models, char kind, String description, String uri, String value) {
		Item item = new Item();
		item.models = models;
		item.kind = kind;
		item.description = description;
		item.uri = uri;
		item.value = value;
		return item;
	}

	private static String model() {
		return NativeInfo.getFrameModelId();
	}

	List<Frame> frames() {
		List<Frame> list = new ArrayList<Frame>();
		for (Frame frame : frames) {
			if (frame.fits(model())) {
				list.add(frame);
			}
		}
		return list;
	}

	List<Slot> slots(Frame frame) {
		List<Slot> list = new ArrayList<Slot>();
		for (Slot slot : frame.slots) {
			if (slot.fits(model())) {
				list.add(slot);
			}
		}
		return list;
	}

	List<Slot> slots() {
		List<Slot> list = new ArrayList<Slot>();
		for (Frame frame : frames()) {
			list.addAll(slots(frame));
		}
		return list;
	}

	/** The card seated in the slot for the running model, null when none (whether away or not). */
	Card seated(Slot slot) {
		for (Card card : slot.cards) {
			if (card.fits(model())) {
				return card;
			}
		}
		return null;
	}

	/** The card as it answers now: null when the slot is empty or the card is away. */
	Card present(Slot slot) {
		return System.currentTimeMillis() < slot.absentUntil ? null : seated(slot);
	}

	/** The cards of the running model, away or not. */
	List<Card> cards() {
		List<Card> list = new ArrayList<Card>();
		for (Slot slot : slots()) {
			Card card = seated(slot);
			if (card != null) {
				list.add(card);
			}
		}
		return list;
	}

	List<Item> items(Card card, char kind) {
		List<Item> list = new ArrayList<Item>();
		for (Item item : card.items) {
			if (item.kind == kind && item.fits(model())) {
				list.add(item);
			}
		}
		return list;
	}

	/** The logical id of the slot marked master for the running model, -1 when none. */
	int masterSlot() {
		for (Slot slot : slots()) {
			if (slot.master) {
				return slot.logicalId;
			}
		}
		return -1;
	}

	public SnapEquipment snapEquipment(boolean loadCards) {
		SnapEquipment equipment = new SnapEquipment();
		for (Frame frame : frames()) {
			SnapFrame snapFrame = new SnapFrame(frame.name);
			for (Slot slot : slots(frame)) {
				snapFrame.getSlots().add(snapSlot(slot, loadCards));
			}
			equipment.getFrames().add(snapFrame);
		}
		return equipment;
	}

	private SnapSlot snapSlot(Slot slot, boolean withCard) {
		SnapSlot snapSlot = new SnapSlot(slot.name, slot.virtual, slot.logicalId, slot.hardId);
		Card card = withCard ? present(slot) : null;
		if (card != null) {
			snapSlot.setCard(snapCard(card));
		}
		return snapSlot;
	}

	private SnapCard snapCard(Card card) {
		SnapCard snapCard = new SnapCard(card.name, card.uri, new SnapProperty("Serial number", card.serialNumberURI(), card.serialNumber));
		for (Item item : items(card, 'p')) {
			snapCard.getProperties().add(new SnapProperty(item.description, item.uri, item.value));
		}
		for (Item item : items(card, 's')) {
			snapCard.getStatuses().add(new SnapStatus(item.description, item.uri, item.value));
		}
		for (Item item : items(card, 'o')) {
			snapCard.getOptions().add(new SnapOption(item.description, item.uri, item.keyRequired, item.enabled));
		}
		return snapCard;
	}

	/**
	 * The slot as it is now, found by its hard slot id, virtual flag and logical id; the slot given
	 * comes back without a card when no such slot exists.
	 */
	public SnapSlot updateSnapSlot(SnapSlot wanted) {
		for (Slot slot : slots()) {
			if (slot.hardId == wanted.getHardSlotID() && slot.virtual == wanted.isVirtual() && slot.logicalId == wanted.getLogicalSlotID()) {
				return snapSlot(slot, true);
			}
		}
		wanted.setCard(null);
		return wanted;
	}

	/** Takes away the cards of the matching slots for the given time; returns how many slots. */
	int takeAway(Predicate<Slot> which, long millis, final String why) {
		final List<Slot> slots = new ArrayList<Slot>();
		for (Slot slot : slots()) {
			if (which.test(slot)) {
				slots.add(slot);
			}
		}
		long until = System.currentTimeMillis() + millis;
		for (Slot slot : slots) {
			slot.absentUntil = until;
			Card card = seated(slot);
			Appliance.event(why + ": " + describe(slot) + (card == null ? " (empty)" : ": " + card.name + " s/n " + card.serialNumber + " gone"));
		}
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				for (Slot slot : slots) {
					Card card = seated(slot);
					if (card != null) {
						Appliance.event(describe(slot) + ": " + card.name + " s/n " + card.serialNumber + " is back");
					}
				}
			}
		}, millis);
		return slots.size();
	}

	private static String describe(Slot slot) {
		return (slot.virtual ? "virtual slot " : "slot ") + slot.name + " (logical " + slot.logicalId + ", hard " + slot.hardId + ")";
	}

	/** A readable layout of the frames, their slots and the cards in them. */
	public String layout() {
		StringBuilder text = new StringBuilder();
		text.append("Frame model ").append(model()).append('\n');
		for (Frame frame : frames()) {
			text.append("\nFrame: ").append(frame.name).append('\n');
			for (Slot slot : slots(frame)) {
				text.append("  ").append(slot.virtual ? "Virtual slot " : "Slot ").append(slot.name)
						.append(" [logical ").append(slot.logicalId).append(", hard ").append(slot.hardId).append(']')
						.append(slot.master ? " (master)" : "").append(": ");
				Card card = seated(slot);
				if (card == null) {
					text.append("empty\n");
					continue;
				}
				text.append(card.name).append(" s/n ").append(card.serialNumber).append(" <").append(card.uri).append('>')
						.append(present(slot) == null ? " (resetting)" : "").append('\n');
				for (Item item : items(card, 'p')) {
					text.append("      property ").append(item.description).append(" = ").append(item.value).append('\n');
				}
				for (Item item : items(card, 's')) {
					text.append("      status   ").append(item.description).append(" = ").append(item.value).append('\n');
				}
				for (Item item : items(card, 'o')) {
					text.append("      option   ").append(item.description).append(item.keyRequired ? " (keyed)" : "")
							.append(" = ").append(item.enabled ? "enabled" : "disabled").append('\n');
				}
			}
		}
		return text.toString();
	}
}
