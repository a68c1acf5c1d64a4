package tdi.swing.layout.SGLayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Rejilla de rows x cols celdas. Los componentes ocupan las celdas por filas, en el orden en que
 * se añaden al contenedor; los que sobran no se colocan.
 * <p>
 * Cada fila y cada columna recibe una parte del espacio proporcional a su escala (1.0 por
 * defecto): con escalas 1 y 2, la segunda columna es el doble de ancha que la primera.
 * <p>
 * Dentro de su celda, el componente se alinea según la alineación de la celda: FILL la ocupa
 * entera; LEFT, CENTER o RIGHT (horizontal) y TOP, CENTER o BOTTOM (vertical) le dan su tamaño
 * preferido, sin pasar del de la celda.
 */
public class SGLayout implements LayoutManager {

  public static final int FILL = 0;
  public static final int CENTER = 1;
  public static final int LEFT = 2;
  public static final int RIGHT = 3;
  public static final int TOP = 4;
  public static final int BOTTOM = 5;

  protected int _rows;
  protected int _cols;
  protected int _hGap;
  protected int _vGap;
  protected int[][] _hAlignment;
  protected int[][] _vAlignment;
  protected double[] _rowScale;
  protected double[] _columnScale;

// CONSTRUCTORES

  public SGLayout( int rows, int cols ){
    this( rows, cols, FILL, FILL, 0, 0 );
  }
  public SGLayout( int rows, int cols, int hAlignment, int vAlignment, int hGap, int vGap ){
    _rows = rows;
    _cols = cols;
    _hGap = hGap;
    _vGap = vGap;
    _hAlignment = new int[rows][cols];
    _vAlignment = new int[rows][cols];
    _rowScale = new double[rows];
    _columnScale = new double[cols];
    for ( int r = 0; r < rows; r++ ) {
      _rowScale[r] = 1.0;
      setRowAlignment( r, hAlignment, vAlignment );
    }
    for ( int c = 0; c < cols; c++ )
      _columnScale[c] = 1.0;
  }

// SETTERS

  public void setRowAlignment( int row, int hAlignment, int vAlignment ) {
    for ( int c = 0; c < _cols; c++ ) {
      _hAlignment[row][c] = hAlignment;
      _vAlignment[row][c] = vAlignment;
    }
  }
  public void setColumnAlignment( int col, int hAlignment, int vAlignment ) {
    for ( int r = 0; r < _rows; r++ ) {
      _hAlignment[r][col] = hAlignment;
      _vAlignment[r][col] = vAlignment;
    }
  }
  public void setRowScale( int row, double scale ) {
    _rowScale[row] = scale;
  }
  public void setColumnScale( int col, double scale ) {
    _columnScale[col] = scale;
  }

// LAYOUTMANAGER

  public void addLayoutComponent( String name, Component comp ) {
  }
  public void removeLayoutComponent( Component comp ) {
  }

  public Dimension preferredLayoutSize( Container parent ) {
    return layoutSize( parent, true );
  }
  public Dimension minimumLayoutSize( Container parent ) {
    return layoutSize( parent, false );
  }

  public void layoutContainer( Container parent ) {
    Insets insets = parent.getInsets();
    int[] x = edges( parent.getWidth() - insets.left - insets.right - ( _cols - 1 ) * _hGap, _columnScale );
    int[] y = edges( parent.getHeight() - insets.top - insets.bottom - ( _rows - 1 ) * _vGap, _rowScale );
    int n = Math.min( parent.getComponentCount(), _rows * _cols );
    for ( int i = 0; i < n; i++ ) {
      int r = i / _cols;
      int c = i % _cols;
      int cellX = insets.left + x[c] + c * _hGap;
      int cellY = insets.top + y[r] + r * _vGap;
      int cellW = x[c + 1] - x[c];
      int cellH = y[r + 1] - y[r];
      Component comp = parent.getComponent( i );
      Dimension d = comp.getPreferredSize();
      int w = ( _hAlignment[r][c] == FILL ) ? cellW : Math.min( d.width, cellW );
      int h = ( _vAlignment[r][c] == FILL ) ? cellH : Math.min( d.height, cellH );
      if ( _hAlignment[r][c] == RIGHT )
        cellX += cellW - w;
      else if ( _hAlignment[r][c] == CENTER )
        cellX += ( cellW - w ) / 2;
      if ( _vAlignment[r][c] == BOTTOM )
        cellY += cellH - h;
      else if ( _vAlignment[r][c] == CENTER )
        cellY += ( cellH - h ) / 2;
      comp.setBounds( cellX, cellY, w, h );
    }
  }

  /**
   * Bordes de las celdas al repartir length según las escalas, sin contar los huecos: la celda k
   * va de edges[k] a edges[k+1], y el último borde es length.
   */
  private int[] edges( int length, double[] scales ) {
    double total = 0;
    for ( int k = 0; k < scales.length; k++ )
      total += scales[k];
    int[] edges = new int[scales.length + 1];
    double sum = 0;
    for ( int k = 0; k < scales.length; k++ ) {
      sum += scales[k];
      edges[k + 1] = ( total > 0 ) ? (int)Math.round( Math.max( length, 0 ) * sum / total ) : 0;
    }
    return edges;
  }

  /**
   * Cada fila y columna debe recibir al menos el mayor tamaño de sus componentes; como el reparto
   * es proporcional a las escalas, el total es la mayor razón tamaño/escala por la suma de escalas.
   */
  private Dimension layoutSize( Container parent, boolean preferred ) {
    double width = 0;
    double height = 0;
    int n = Math.min( parent.getComponentCount(), _rows * _cols );
    for ( int i = 0; i < n; i++ ) {
      Component comp = parent.getComponent( i );
      Dimension d = preferred ? comp.getPreferredSize() : comp.getMinimumSize();
      if ( _columnScale[i % _cols] > 0 )
        width = Math.max( width, d.width / _columnScale[i % _cols] );
      if ( _rowScale[i / _cols] > 0 )
        height = Math.max( height, d.height / _rowScale[i / _cols] );
    }
    double columns = 0;
    double rows = 0;
    for ( int c = 0; c < _cols; c++ )
      columns += _columnScale[c];
    for ( int r = 0; r < _rows; r++ )
      rows += _rowScale[r];
    Insets insets = parent.getInsets();
    return new Dimension(
      insets.left + insets.right + ( _cols - 1 ) * _hGap + (int)Math.ceil( width * columns ),
      insets.top + insets.bottom + ( _rows - 1 ) * _vGap + (int)Math.ceil( height * rows ) );
  }

}
