/*
 * Places one named target on an AR view. It keeps the target's coordinate and the viewer's
 * position and heading, turns them into a compass bearing, an angle relative to the heading and a
 * horizontal screen position, and draws either a red radar dot or a label with the distance.
 * setLocation and setHeading both recompute the angles through updateBearing, so drawing uses the
 * latest of either call. Until a viewer position is set, the angles stay zero, the distance is 0
 * and both draw methods return at once. Labels sort nearest first through compareTo.
 */
package com.fenrefen.metzingen.metzingenoutlets.ar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.location.Location;

import com.fenrefen.metzingen.metzingenoutlets.geo.Coordinate;
import com.fenrefen.metzingen.metzingenoutlets.model.Address;

public class FloatingLabel implements Comparable{

	private static String TAG = "FloatingLabel";
	
	private String name;
	/**
	 * Target coordinate. Changing it through setCoord does not recompute the bearing until the
	 * next setHeading or setLocation.
	 */
	private Coordinate coord;
	private float bearing;
	/**
	 * Viewer position. It is null until setLocation, and that null check gates the distance and
	 * both draw methods.
	 */
	private Coordinate location;
	/**
	 * Bearing minus heading, kept in [0, 360); 0 means straight ahead.
	 */
	private float relativeAngle;
	private float heading;
	private int screenWidth;
	private int screenX;
	private ShapeDrawable dot;
	
	public FloatingLabel(Address address, int screenWidth) {
		this.name = address.getName();
		this.coord = address.getCoord();
		this.screenWidth = screenWidth;
    	dot = new ShapeDrawable(new OvalShape());
    	Paint dotPaint = dot.getPaint();
    	dotPaint.setColor(Color.RED);
		dotPaint.setStyle(Paint.Style.FILL);
		// The oval's box runs from the canvas origin to twice the radar dot radius, so the dot is
		// drawn with its corner, not its centre, at the translated point.
		dot.setBounds(0, 0, RadarView.dotRadius * 2, RadarView.dotRadius * 2);
	}

	/**
	 * acos of the north offset over the planar distance gives the angle from north, from 0 to 180.
	 * Longitude offsets are scaled by the cosine of the viewer's latitude so they count like
	 * latitude offsets. For a target due east the north offset is 0, and acos(0) gives 90.
	 */
	public static float bearingBetween(Coordinate myCoord,Coordinate itemCoord) {
		float bearing = (float) Math.toDegrees(Math.acos(((itemCoord.getLat() - myCoord.getLat()) / Math.sqrt(Math.pow((itemCoord.getLon() - myCoord.getLon()) * Math.cos(Math.toRadians(myCoord.getLat())), 2) + Math.pow(itemCoord.getLat() - myCoord.getLat(), 2)))));
		// acos cannot tell east from west, so a target west of the viewer is mirrored, turning 90
		// into 270. Identical coordinates give 0/0, and the bearing comes out NaN.
		if (myCoord.getLon() > itemCoord.getLon()) {
			bearing = 360 - bearing;
		}
		return bearing;
	}

	
	public int compareByDistance(FloatingLabel other) {
		return Float.compare(this.getDistance(), other.getDistance());
	}

	public void setHeading(float heading) {
		this.heading = heading;
		this.updateBearing(heading);
	}
	
	/**
	 * Dots closer than 100 m are placed in proportion along the radius: 50 m on a 200-pixel radar
	 * sits 100 pixels out. Anything further is pinned to the rim.
	 */
	public void drawDot(Canvas canvas, int radarSize) {
		if (this.location==null) 
			return;
		float distance = getDistance();
		int drawDistance;
		if (distance<100) {
			drawDistance = (int)((distance / 100) * radarSize);
		} else {
			drawDistance = radarSize;
		}
		// Rotating, translating up, drawing, then undoing both in reverse order leaves the canvas
		// as it was for the next label.
		canvas.rotate(relativeAngle);
		canvas.translate(0, -drawDistance);
		dot.draw(canvas);
		canvas.translate(0, drawDistance);
		canvas.rotate(-relativeAngle);
	}

	/**
	 * Centres a rounded box on screenX and writes "name (distance m)" in it. The caller sets the
	 * vertical position, and the translations cancel out on return.
	 */
	public void drawLabel(Canvas canvas, Paint labelPaint) {
		if (this.location==null) 
			return;
		Rect bounds = new Rect();
		String text = name + " (" + Math.round(getDistance()) + "m)";
		labelPaint.getTextBounds(text,0,text.length(),bounds);
		// Pads the measured text box by half its width to the right and by its own height
		// downward.
		bounds.right=Math.round(bounds.right+bounds.width()*0.5f);
		bounds.bottom=Math.round(bounds.bottom+bounds.height());
		canvas.translate(this.screenX-(bounds.width()/2),0);
		RectF textBG = new RectF(bounds);
		labelPaint.setStyle(Paint.Style.FILL);
		labelPaint.setColor(0xaffdad00);
		canvas.drawRoundRect(textBG, 3, 3, labelPaint);
		labelPaint.setStyle(Paint.Style.STROKE);
		// The stroke width is saved and restored, but the paint leaves with STROKE style and black
		// colour, which later users of the same paint inherit.
		float saveStrokeWidth = labelPaint.getStrokeWidth(); 
		labelPaint.setStrokeWidth(2.0f);
		labelPaint.setColor(Color.WHITE);
		canvas.drawRoundRect(textBG, 3, 3, labelPaint);
		labelPaint.setStrokeWidth(saveStrokeWidth);
		labelPaint.setColor(Color.BLACK);
		// Undoes the horizontal shift and moves down a quarter of the box height so the text
		// baseline sits inside the box.
		canvas.translate(-(this.screenX-(bounds.width()/2)),+bounds.height()/4);
		canvas.drawText(text, this.screenX, 0, labelPaint);
		canvas.translate(0,-bounds.height()/4);
	}

	public void setLocation(Coordinate location) {
		this.location = location;
		this.updateBearing(this.heading);
	}

	/**
	 * relativeAngle is the bearing turned by the heading. Bearing 30 with heading 350 gives (30 +
	 * 10) % 360 = 40.
	 */
	public void updateBearing(float myHeading) {
		if (this.location==null) {
			return;
		}
		this.bearing = bearingBetween(this.location, this.coord);
		this.relativeAngle = (this.bearing + (360f - myHeading)) % 360;
		// convert to screen coords
		float horizontalAngle = this.relativeAngle + 90;
		// Adding 90 puts straight ahead at the middle of a 180-degree field. Values of 270 and up
		// wrap to negative, so targets behind the viewer land off screen. On a 1080-pixel screen,
		// relative 0 gives x 540, relative 40 gives 130 * 6 = 780, and relative 270 gives 0.
		if (horizontalAngle>=270) horizontalAngle = horizontalAngle - 360;
		this.screenX = (int)(horizontalAngle * (this.screenWidth/180f));
	}
	
	@Override
	public int compareTo(Object another) {
		return this.compareByDistance((FloatingLabel)another);
	}

	public Coordinate getCoord() {
		return coord;
	}

	/**
	 * Returns metres from viewer to target as computed by Location.distanceBetween, or 0 when no
	 * viewer position is set.
	 */
	public float getDistance() {
		float results[] = new float[2];
		float distanceMeters = 0;
		if (this.location != null) {
			Location.distanceBetween(this.location.getLat(), this.location.getLon(), this.coord.getLat(), this.coord.getLon(), results);
			distanceMeters = results[0];
		}
		
		return distanceMeters;
	}

	public String getName() {
		return name;
	}

	public void setCoord(Coordinate coord) {
		this.coord = coord;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "FloatingLabel [name=" + name + ", targetDistance="
				+ getDistance() + "]";
	}
}
