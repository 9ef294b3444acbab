/*
 * Top-level wrapper holding the list of MoLineDto lines, stored by reference.
 */
package com.oc.contrat.script.dto;

import java.util.List;

public class MoPayloadDto {
	private List<MoLineDto> lines;
	public List<MoLineDto> getLines() {
		return lines;
	}
	public void setLines(List<MoLineDto> lines) {
		this.lines = lines;
	}
	
}
