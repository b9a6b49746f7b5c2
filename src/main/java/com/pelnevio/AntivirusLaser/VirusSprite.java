/*
 * A falling grid piece, either a virus in one of four colours or a type 50 pill, that moves down
 * half a row on each updateMatrix call until it reaches rowLimit. While state is 1 it falls, and
 * viruses get a fresh random tilt on every call. Any other state keeps the last matrix and shows
 * the blank bitmap. Both constructors set up the sprite through init.
 */
package com.pelnevio.AntivirusLaser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.util.Random;

public class VirusSprite
{
	private Context context;
	private int type;
	private Bitmap bitmap = null;
	private Bitmap blankBitmap = null;
	private Matrix matrix;
	
	private static final Random random = new Random();
	
	// dimensional attributes
	private int rowLimit = 0;
	private int column = 0;
	private float progressY = 0;
	private float offsetX = 0;
	
	// other
	private float baseY = 0;
	private float baseX = 0;

	public int state = 1; 
	
	public VirusSprite(Context context, int type, int rowLimit, int column, float baseY, float baseX)
	{
		// Starts at rowLimit, so this piece appears already resting at its limit and never falls.
		init(context, type, rowLimit, column, rowLimit, column, baseY, baseX);
	}
	
	public VirusSprite(Context context, int type, int rowLimit, int column,
			int startRow, int offsetX, float baseY, float baseX)
	{
		init(context, type, rowLimit, column, startRow, offsetX, baseY, baseX);
	}
	
	private void init(Context context, int type, int rowLimit,
			int column, int startRow, int offsetX, float baseY, float baseX)
	{
		this.type = type;
		this.context = context;
		this.rowLimit = rowLimit;
		this.column = column;
		this.progressY = startRow;
		this.offsetX = offsetX;
		this.baseY = baseY;
		this.baseX = baseX;
		this.state = 1;
		
		blankBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.virus_blank);
		
		switch(this.type)
		{
		case 1:
			bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.virus_red);
			break;
		case 2:
			bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.virus_yellow);
			break;
		case 3:
			bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.virus_blue);
			break;
		case 4:
			bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.virus_green);
			break;
		case 50:
			bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.item_pill_white);
			break;
		// Unknown types become red, and getType then reports 1.
		default:
			bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.virus_red);
			this.type = 1;
		}
	}
	
	public int getType()
	{
		return type;
	}

	/**
	 * Lowering the limit below the current progress makes the next update snap the piece to the
	 * new row.
	 */
	public void setRowLimit(int l)
	{
		rowLimit = l;
	}

	public Matrix updateMatrix()
	{
		if (state == 1)
		{
			matrix = new Matrix();
			
			if (type < 50)
			{
				// The angle is 0 to 179 degrees about the centre and is drawn again on each call,
				// so an active virus jitters while it falls.
				matrix.postRotate(random.nextInt(180), bitmap.getWidth()/2, bitmap.getHeight()/2);
			}
			
			// fall half a row per update until the row limit is reached
			if (progressY < rowLimit)
			{
				matrix.postTranslate(baseX + column*bitmap.getWidth(), baseY + progressY*bitmap.getHeight());
				// Advances after placing, so startRow 0 and rowLimit 3 draw rows 0, 0.5 ... 2.5
				// and then stay at 3.
				progressY += .5;
			} else
				matrix.postTranslate(baseX + column*bitmap.getWidth(), baseY + rowLimit*bitmap.getHeight());
			
			return matrix;
		} else
			return matrix;
	}

	/**
	 * In a state other than 1 the blank bitmap is drawn, and updateMatrix returns the stored
	 * matrix, which is null if it never ran while the sprite was active.
	 */
	public Bitmap getBitmap()
	{
		if (state == 1)
			return bitmap;
		else
			return blankBitmap;
	}
}
