-- Tabla y secuencia de tdi.filesystem.TdiDBFileOracle (Oracle).
-- Una fila por carpeta o fichero; la raíz ("") no tiene fila y su código es -1.
--   CODIGO        de SeqFicheros.NEXTVAL
--   PARENT        CODIGO de la carpeta padre, -1 en el primer nivel
--   TIPO          1 carpeta, 2 fichero
--   NOMBRE        nombre sin ruta
--   PATHABS       ruta absoluta, por la que se busca la fila
--   ATTRIBUTES    atributos, una línea "nombre=valor" por atributo
--   LASTMODIFIED  fecha de la última modificación
--   LENGTH        tamaño del contenido en bytes
--   FICHERO       contenido del fichero
CREATE SEQUENCE SeqFicheros START WITH 1 INCREMENT BY 1;

CREATE TABLE TdiFicheros (
  CODIGO       NUMBER(10) PRIMARY KEY,
  PARENT       NUMBER(10) NOT NULL,
  TIPO         NUMBER(1) NOT NULL,
  NOMBRE       VARCHAR2(255) NOT NULL,
  PATHABS      VARCHAR2(2000) NOT NULL UNIQUE,
  ATTRIBUTES   VARCHAR2(4000),
  LASTMODIFIED DATE,
  LENGTH       NUMBER(10),
  FICHERO      LONG RAW
);
