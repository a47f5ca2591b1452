// Stand-in for gwt-ext's Panel, written from the callers: a GWT ComplexPanel with a header (title
// HTML, icon class, tools) over a body that holds the children. The body can be collapsed, the
// panel masked, and a BorderLayout places children in north / west / center / east regions.
package com.gwtext.client.widgets;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.Style;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.dom.client.StyleInjector;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.Widget;
import com.gwtext.client.core.ExtElement;
import com.gwtext.client.core.Function;
import com.gwtext.client.core.RegionPosition;
import com.gwtext.client.widgets.layout.BorderLayout;
import com.gwtext.client.widgets.layout.BorderLayoutData;
import com.gwtext.client.widgets.layout.FitLayout;
import com.gwtext.client.widgets.layout.VerticalLayout;

import java.util.ArrayList;
import java.util.List;

public class Panel extends ComplexPanel {
	static {
		StyleInjector.injectAtStart(
				".x-panel{display:flex;flex-direction:column}"
				+ ".x-panel-header{display:flex;align-items:center;padding:3px 4px;background:#dae6f4;"
				+ "border-bottom:1px solid #99bbe8;color:#15428b;font:bold 11px tahoma,arial,sans-serif}"
				+ ".x-panel-icon{background-repeat:no-repeat;background-position:4px center;padding-left:24px}"
				+ ".x-panel-header-text{flex:1 1 auto;min-width:0}"
				+ ".x-tool{flex:none;width:16px;height:16px;line-height:16px;margin-left:2px;text-align:center;"
				+ "cursor:pointer;font-size:13px;border-radius:2px;user-select:none}"
				+ ".x-tool:hover{background:#c3d5ec}"
				+ ".x-panel-body{flex:1 1 auto;min-height:0;box-sizing:border-box}"
				+ ".x-fit>*{width:100%;box-sizing:border-box}"
				+ ".x-border-body{display:flex;flex-direction:column}"
				+ ".x-border-row{display:flex;flex:1 1 0;min-height:0}"
				+ ".x-splitter{flex:0 0 5px;cursor:col-resize}"
				+ ".x-splitter:hover{background:#dae6f4}"
				+ ".x-mask{position:absolute;left:0;top:0;right:0;bottom:0;z-index:20;background:rgba(210,210,210,.6);"
				+ "display:flex;align-items:center;justify-content:center}"
				+ ".x-mask-msg{background:#fff;border:1px solid #99bbe8;padding:6px 12px;font:11px tahoma,arial,sans-serif}");
	}

	private final Element header = Document.get().createDivElement();
	private final Element titleText = Document.get().createDivElement();
	final Element body = Document.get().createDivElement();
	private final List<Tool> tools = new ArrayList<Tool>();
	private final List<Element> toolElements = new ArrayList<Element>();
	private String title;
	private String iconCls;
	private Tool collapseTool;
	private boolean collapsed;
	private ExtElement el;

	// Set by the BorderLayout panel this one is a west / east region of.
	private RegionPosition region;
	private Splitter splitter;
	private String expandedWidth;

	// Used when this panel has a BorderLayout.
	private Element north;
	private Element row;
	private final List<Splitter> splitters = new ArrayList<Splitter>();

	public Panel() {
		setElement(Document.get().createDivElement());
		setStyleName("x-panel");
		getElement().getStyle().setPosition(Style.Position.RELATIVE);
		getElement().getStyle().setProperty("boxSizing", "border-box");
		header.setClassName("x-panel-header");
		titleText.setClassName("x-panel-header-text");
		header.appendChild(titleText);
		body.setClassName("x-panel-body");
		getElement().appendChild(header);
		getElement().appendChild(body);
		setBorder(true);
		updateHeader();
		sinkEvents(Event.ONCLICK | Event.ONMOUSEDOWN);
	}

	public void add(Widget w) {
		add(w, body);
	}

	/** Adds a child to a region of this panel, which must have a BorderLayout. */
	public void add(Widget w, BorderLayoutData data) {
		RegionPosition position = data.getRegion();
		if (position == RegionPosition.NORTH) {
			add(w, north);
			return;
		}
		Style style = w.getElement().getStyle();
		if (position == RegionPosition.CENTER) {
			style.setProperty("flex", "1 1 0");
			style.setProperty("minWidth", "0");
			style.setProperty("order", "3");
		} else {
			boolean east = position == RegionPosition.EAST;
			style.setProperty("flex", "0 0 auto");
			style.setProperty("order", east ? "5" : "1");
			if (w instanceof Panel) {
				((Panel) w).region = position;
				((Panel) w).updateHeader();
			}
			if (data.getSplit()) {
				Splitter split = new Splitter(w, east, data.getMinSize(), data.getMaxSize());
				split.element.getStyle().setProperty("order", east ? "4" : "2");
				row.appendChild(split.element);
				splitters.add(split);
				if (w instanceof Panel) {
					((Panel) w).splitter = split;
				}
			}
		}
		add(w, row);
	}

	public void removeAll() {
		clear();
	}

	/** The children take the full width of the body. */
	public void setLayout(FitLayout layout) {
		body.addClassName("x-fit");
	}

	/** The children are stacked top to bottom, which is the body's normal flow. */
	public void setLayout(VerticalLayout layout) {
	}

	/** Children are then added with a BorderLayoutData naming their region. */
	public void setLayout(BorderLayout layout) {
		body.addClassName("x-border-body");
		north = Document.get().createDivElement();
		north.getStyle().setProperty("flex", "0 0 auto");
		row = Document.get().createDivElement();
		row.setClassName("x-border-row");
		body.appendChild(north);
		body.appendChild(row);
	}

	public void doLayout() {
	}

	public void setWidth(int width) {
		setWidth(width + "px");
	}

	public void setHeight(int height) {
		setHeight(height + "px");
	}

	public void setBorder(boolean border) {
		getElement().getStyle().setProperty("border", border ? "1px solid #99bbe8" : "none");
	}

	public void setPaddings(int padding) {
		body.getStyle().setPadding(padding, Unit.PX);
	}

	public void setMargins(int margin) {
		getElement().getStyle().setMargin(margin, Unit.PX);
	}

	public void setAutoScroll(boolean autoScroll) {
		body.getStyle().setOverflow(autoScroll ? Style.Overflow.AUTO : Style.Overflow.VISIBLE);
	}

	public void setMaskDisabled(boolean maskDisabled) {
	}

	public void setAutoDestroy(boolean autoDestroy) {
	}

	/** Sets the HTML shown in the header (not a tooltip). */
	@Override
	public void setTitle(String title) {
		this.title = title;
		titleText.setInnerHTML(title == null ? "" : title);
		updateHeader();
	}

	/** Puts a CSS class (an icon, from the style sheet) on the header. */
	public void setIconCls(String iconCls) {
		if (this.iconCls != null) {
			header.removeClassName(this.iconCls);
		}
		this.iconCls = iconCls;
		header.addClassName("x-panel-icon");
		header.addClassName(iconCls);
	}

	public void addTool(Tool tool) {
		Element element = Document.get().createSpanElement();
		element.setClassName("x-tool x-tool-" + tool.type.id);
		if (tool.qtip != null) {
			element.setTitle(tool.qtip);
		}
		header.appendChild(element);
		tools.add(tool);
		toolElements.add(element);
		updateHeader();
	}

	/** A collapsible panel gets a tool in its header that collapses and expands it. */
	public void setCollapsible(boolean collapsible) {
		if (collapsible && collapseTool == null) {
			collapseTool = new Tool(Tool.TOGGLE, new Function() {
				public void execute() {
					setCollapsed(!collapsed);
				}
			}, "Collapse / expand");
			addTool(collapseTool);
		} else if (!collapsible && collapseTool != null) {
			int index = tools.indexOf(collapseTool);
			toolElements.remove(index).removeFromParent();
			tools.remove(index);
			collapseTool = null;
			updateHeader();
		}
	}

	/** Hides (or shows again) the body; a west / east region shrinks to a strip with its tools. */
	public void setCollapsed(boolean collapsed) {
		if (this.collapsed == collapsed) {
			return;
		}
		this.collapsed = collapsed;
		show(body, !collapsed);
		if (region != null) {
			if (collapsed) {
				expandedWidth = getElement().getStyle().getWidth();
				setWidth("26px");
			} else {
				setWidth(expandedWidth);
			}
			show(titleText, !collapsed);
			if (splitter != null) {
				show(splitter.element, !collapsed);
			}
		}
		updateHeader();
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	public void collapse() {
		setCollapsed(true);
	}

	public void expand() {
		setCollapsed(false);
	}

	/** The panel's element; its mask(text) / unmask() cover the panel with a message. */
	public ExtElement getEl() {
		if (el == null) {
			el = new ExtElement(getElement());
		}
		return el;
	}

	@Override
	public void onBrowserEvent(Event event) {
		super.onBrowserEvent(event);
		Element target = Element.as(event.getEventTarget());
		if (event.getTypeInt() == Event.ONCLICK) {
			for (int i = 0; i < toolElements.size(); i++) {
				if (toolElements.get(i).isOrHasChild(target)) {
					tools.get(i).handler.execute();
					return;
				}
			}
		} else if (event.getTypeInt() == Event.ONMOUSEDOWN) {
			for (Splitter split : splitters) {
				if (split.element == target) {
					event.preventDefault();
					split.start(event.getClientX());
					return;
				}
			}
		}
	}

	/** Shows the header when there is something in it and draws the toggle tools' state. */
	private void updateHeader() {
		show(header, title != null || !tools.isEmpty());
		for (int i = 0; i < tools.size(); i++) {
			String id = tools.get(i).type.id;
			String glyph;
			if (id.equals("toggle")) {
				if (region == RegionPosition.EAST) {
					glyph = collapsed ? "\u00ab" : "\u00bb";
				} else if (region == RegionPosition.WEST) {
					glyph = collapsed ? "\u00bb" : "\u00ab";
				} else {
					glyph = collapsed ? "+" : "\u2212";
				}
			} else if (id.equals("refresh")) {
				glyph = "\u21bb";
			} else {
				glyph = "\u26a1";
			}
			toolElements.get(i).setInnerText(glyph);
		}
	}

	/** Shows the element with the display its CSS class gives, or hides it. */
	private static void show(Element element, boolean shown) {
		if (shown) {
			element.getStyle().clearDisplay();
		} else {
			element.getStyle().setDisplay(Style.Display.NONE);
		}
	}

	/** The bar beside a west / east region that the user drags to change the region's width. */
	private static class Splitter implements Event.NativePreviewHandler {
		final Element element = Document.get().createDivElement();
		private final Widget region;
		private final boolean east;
		private final int minSize;
		private final int maxSize;
		private int startX;
		private int startWidth;
		private HandlerRegistration dragging;

		Splitter(Widget region, boolean east, int minSize, int maxSize) {
			this.region = region;
			this.east = east;
			this.minSize = minSize;
			this.maxSize = maxSize;
			element.setClassName("x-splitter");
		}

		void start(int x) {
			startX = x;
			startWidth = region.getOffsetWidth();
			if (dragging == null) {
				dragging = Event.addNativePreviewHandler(this);
			}
		}

		public void onPreviewNativeEvent(Event.NativePreviewEvent event) {
			NativeEvent e = event.getNativeEvent();
			if (event.getTypeInt() == Event.ONMOUSEMOVE) {
				int moved = e.getClientX() - startX;
				int width = startWidth + (east ? -moved : moved);
				width = Math.max(minSize, Math.min(maxSize, width));
				region.setWidth(width + "px");
				event.cancel();
			} else if (event.getTypeInt() == Event.ONMOUSEUP) {
				dragging.removeHandler();
				dragging = null;
			}
		}
	}
}
