/*
 * Turns the held AWT Image into a GIF written to the held stream. encode first draws the image
 * into a new ARGB buffer, so any kind of Image can be written. With transparency on, it sets every
 * pixel whose ARGB value equals the top-left pixel's to 0, which is fully transparent. It then
 * writes the buffer with the first GIF ImageWriter, using the progressive mode to switch
 * interlacing.
 */
package tdi.image;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Escribe una imagen en formato GIF en un stream.
 * Con <code>interlace</code> el GIF se escribe entrelazado; con <code>transparent</code>
 * el color del pixel (0,0), el fondo, se hace transparente.
 */
public class GifEncoder {
	private Image _image;
	private OutputStream _out;
	private boolean _interlace;
	private boolean _transparent;

	public GifEncoder( Image image, OutputStream out, boolean interlace, boolean transparent ) {
		_image = image;
		_out = out;
		_interlace = interlace;
		_transparent = transparent;
	}

	public void encode() throws IOException {
		// With a null observer, an image that is still loading reports -1 here, and the
		// BufferedImage constructor then throws, so the image must already be fully loaded.
		int w = _image.getWidth( null );
		int h = _image.getHeight( null );
		BufferedImage argb = new BufferedImage( w, h, BufferedImage.TYPE_INT_ARGB );
		argb.getGraphics().drawImage( _image, 0, 0, null );
		if ( _transparent ) {
			int background = argb.getRGB( 0, 0 );
			for ( int y = 0; y < h; y++ )
				for ( int x = 0; x < w; x++ )
					if ( argb.getRGB( x, y ) == background )
						argb.setRGB( x, y, 0 );
		}
		ImageWriter writer = ImageIO.getImageWritersByFormatName( "gif" ).next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setProgressiveMode( _interlace ? ImageWriteParam.MODE_DEFAULT : ImageWriteParam.MODE_DISABLED );
		ImageOutputStream ios = ImageIO.createImageOutputStream( _out );
		try {
			writer.setOutput( ios );
			writer.write( null, new IIOImage( argb, null, null ), param );
			ios.flush();
		} finally {
			// The writer is released even when the write fails.
			writer.dispose();
			ios.close();
		}
	}
}
