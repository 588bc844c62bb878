package com.obnevo.worldpuzzle;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Untextured coloured quads and lines; each helper turns texturing off and restores the texture
 * state it changes before returning.
 */
public class Draw {

    
    /** The corner vertices of the quad */
    private float vertices[];
    private FloatBuffer vertexBuffer;
    
    /**
     * Vertices are ordered for a triangle strip: top-left, bottom-left, top-right, bottom-right.
     */
    public Draw (float x, float y, float w, float h)
    {
    	vertices = new float[]{
    		x , y + h, 0,
    		x , y, 0,
    		x + w, y + h, 0,
    		 x + w, y, 0};
    	
        // a float has 4 bytes so we allocate for each coordinate 4 bytes
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        // GL reads the buffer directly, so it must use the platform's native byte order.
        byteBuffer.order(ByteOrder.nativeOrder());
        
        // allocates the memory from the byte buffer
        vertexBuffer = byteBuffer.asFloatBuffer();
        
        // fill the vertexBuffer with the vertices
        vertexBuffer.put(vertices);
        
        // set the cursor position to the beginning of the buffer
        vertexBuffer.position(0);
        
    }
    
    public void draw(GL10 gl) {
        // Texturing is off so the flat colour is used, then re-enabled below because other drawing
        // expects it on.
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // Fixed half-transparent green.
        gl.glColor4f(0.0f, 1.0f, 0.0f, 0.5f);
        
        // Point to our vertex buffer
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
              
        // Draw the vertices as triangle strip
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
        
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        
        gl.glEnable(GL10.GL_TEXTURE_2D);
        
        
    }
    
    /**
     * Builds a new direct buffer on every call; (x1,y1) and (x2,y2) are opposite corners. The
     * texture state is not changed here.
     */
    public static void square(GL10 gl, float x1, float y1, float x2, float y2, float r, float g, float b, float a)
    {
        float vertices[];
        ByteBuffer byteBuffer;    
        FloatBuffer vertexBuffer;
        

    	vertices = new float[]{
    			x1,y2,0,
    			x1,y1,0,
    			x2,y2,0,
    			x2,y1,0 };
    	
        // a float has 4 bytes so we allocate for each coordinate 4 bytes
        byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        
        // allocates the memory from the byte buffer
        vertexBuffer = byteBuffer.asFloatBuffer();
        
        // fill the vertexBuffer with the vertices
        vertexBuffer.put(vertices);
        
        // set the cursor position to the beginning of the buffer
        vertexBuffer.position(0);
    	
                
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glColor4f(r, g, b, a);
    	gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        vertexBuffer.clear();
        
    }
    
    /**
     * Draws a single 2D segment in the given colour.
     */
    public static void drawLine(GL10 gl, float x1, float y1, float x2, float y2, float r, float g, float b, float a)
    {
        float vertices[];
        ByteBuffer byteBuffer;    
        FloatBuffer vertexBuffer;
        

    	vertices = new float[]
    	{
    			x1,y1, 
    			x2,y2, 
    	};    	
        // a float has 4 bytes so we allocate for each coordinate 4 bytes
        byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());        
        // allocates the memory from the byte buffer
        vertexBuffer = byteBuffer.asFloatBuffer();        
        // fill the vertexBuffer with the vertices
        vertexBuffer.put(vertices);        
        // set the cursor position to the beginning of the buffer
        vertexBuffer.position(0);
        
        gl.glDisable(GL10.GL_TEXTURE_2D);
        
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glColor4f(r, g, b, a);
        // Point to our vertex buffer
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);   
        gl.glDrawArrays(GL10.GL_LINES, 0, 2);
        
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        
        gl.glEnable(GL10.GL_TEXTURE_2D);
    }
    
}
