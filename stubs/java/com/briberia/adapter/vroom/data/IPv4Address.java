/*
 * Stand-in for the maker's IPv4Address, written from its callers: a dotted IPv4 address.
 */
package com.briberia.adapter.vroom.data;

import java.io.Serializable;
import java.util.Objects;

public class IPv4Address implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String ip;

	/**
	 * Null gives an unset address (pages without an STB data port send none).
	 *
	 * @throws IllegalArgumentException unless the text is four dot-separated numbers from 0 to 255
	 */
	public IPv4Address(String ip) {
		if (ip == null) {
			this.ip = null;
			return;
		}
		String[] parts = ip.trim().split("\\.", -1);
		if (parts.length != 4) {
			throw new IllegalArgumentException("Invalid IPv4 address: " + ip);
		}
		StringBuilder normalized = new StringBuilder();
		for (String part : parts) {
			int value;
			try {
				value = Integer.parseInt(part);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Invalid IPv4 address: " + ip);
			}
			if (value < 0 || value > 255) {
				throw new IllegalArgumentException("Invalid IPv4 address: " + ip);
			}
			normalized.append(normalized.length() == 0 ? "" : ".").append(value);
		}
		this.ip = normalized.toString();
	}

	public String getIPString() {
		return ip;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof IPv4Address) && Objects.equals(((IPv4Address) o).ip, ip);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(ip);
	}

	@Override
	public String toString() {
		return ip;
	}
}
