package com.velneria.technologies.general.FotoMix.model;

/**
 * One triangle of the face mesh, as the indices of its three points.
 */
public class IndexObj {
	/**
	 * Indices into the mesh's point list, kept in the order given.
	 */
	public int p1;
	public int p2;
	public int p3;

	public IndexObj(int p1, int p2, int p3) {
		this.p1 = p1;
		this.p2 = p2;
		this.p3 = p3;
	}
}
