/*
 * Loads the four laser colour bitmaps and builds a Matrix that places one beam from an origin,
 * given a grid row, column and direction. Every offset uses the height of bitmaps[1] as the cell
 * size. Only directions 90, 45 and 135 rotate the beam. getMatrix returns null until computeMatrix
 * has run.
 */
package com.pelnevio.AntivirusLaser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class LaserSprite
{
		private Context context;
		
		// gfx
		private Bitmap bitmaps[];
		private int colorIndex = 0;
		private Matrix matrix = null;
		
		// position attributes
		private int startRow = 0;
		private int startColumn = 0;
		
		// other
		private float originY = 0;
		private float originX = 0;
		
		public LaserSprite(Context context, float originY, float originX)
		{
			this.context = context;
			// Starts on index 2, so a new sprite draws the yellow beam.
			this.colorIndex = 2;
			this.originY = originY;
			this.originX = originX;
			
			bitmaps = new Bitmap[5];
			// Slot 0 holds no bitmap, so setColor(0) makes getBitmap return null.
			bitmaps[0] = null;
			bitmaps[1] = 
					BitmapFactory.decodeResource(this.context.getResources(), R.drawable.laser_red);
			bitmaps[2] = 
					BitmapFactory.decodeResource(this.context.getResources(), R.drawable.laser_yellow);
			bitmaps[3] = 
					BitmapFactory.decodeResource(this.context.getResources(), R.drawable.laser_blue);
			bitmaps[4] = 
					BitmapFactory.decodeResource(this.context.getResources(), R.drawable.laser_green);			
		}
		
		public Bitmap getBitmap()
		{
			return bitmaps[colorIndex];
		}
		
		/**
		 * No range check: an index outside 0 to 4 makes the next getBitmap throw
		 * ArrayIndexOutOfBoundsException.
		 */
		public void setColor(int index)
		{
			colorIndex = index;
		}
		
		public void computeMatrix(int row, int column, float direction)
		{
			if (direction == 90.0f)
			{
				matrix = new Matrix();
				matrix.postRotate(90.0f,0,bitmaps[1].getHeight());
				matrix.postTranslate(originX + column*bitmaps[1].getHeight(),
						originY - 2*bitmaps[1].getHeight());
			} else if (direction == 45.0f)
			{
				matrix = new Matrix();
				matrix.postRotate(45.0f,0,bitmaps[1].getHeight()/2);
				// With cell height 20, row 2 and column 1, -(1+2-1+1)*20 + 10 gives originX - 50,
				// and y is originY - 40.
				matrix.postTranslate(originX + (-(1+row-column+1)*
						bitmaps[1].getHeight() + 
						bitmaps[1].getHeight()/2),
						originY - 2*bitmaps[1].getHeight());
				
			} else if (direction == 135.0f)
			{
				matrix = new Matrix();
				matrix.postRotate(135.0f,0,bitmaps[1].getHeight()/2);
				matrix.postTranslate(originX + ((1+row+column+1)*
						bitmaps[1].getHeight() + 
						bitmaps[1].getHeight()/2),
						originY - 2*bitmaps[1].getHeight());
				
			} else
			{
				matrix = new Matrix();
				// Ignores column and originX: the beam starts at x 0 and sits row cells below
				// originY.
				matrix.postTranslate(0,originY + row*bitmaps[1].getHeight());
			}
		}
		
		public Matrix getMatrix()
		{
			return matrix;
		}
}
