package tdi.database;

import java.util.Vector;

/**
 * Implementación de un thread que regularmente comprueba si existen
 * transacciones que han excedido su tiempo máximo para matarlas.
 */
class TdiTransactionKiller extends Thread {
	private Vector _transactions=null;
	
	/**
	 * Constructor, donde se crea el vector que contendrá las transacciones
	 * Además, este Thread se indica que es de tipo "daemon" y se le baja su prioridad
	 * para que no influya en que la JVM finalice su ejecución
	 */
    TdiTransactionKiller() {
		_transactions = new Vector();

		setDaemon(true);
		setPriority(Thread.MIN_PRIORITY);
    }
    
    /**
     * Añade una transacción al listado de transacciones que se deben comprobar
     * para ser matadas por haber excedido su tiempo máximo
     * @param transaction TdiDatabaseTransaction con la transacción a controlar
     */
    void begin(TdiDatabaseTransaction transaction) {
		// notify wakes run so it recomputes the nearest expiry after the list changes.
		synchronized(this) {
			_transactions.addElement(transaction); 

			notify();
		}
    }
        
    /**
     * Elimina una transacción del listado de transacciones que se deben comprobar
     * para ser matadas por haber excedido su tiempo máximo
     * @param transaction TdiDatabaseTransaction con la transacción a quitar
     */
    void end(TdiDatabaseTransaction transaction) {
		synchronized(this) {
			_transactions.removeElement(transaction); 

			notify();
		}
    }
    
    /**
     * Método del Thread donde se realizan las comprobaciones
     */
    public void run() {
    	// The monitor is held while destroy runs; only wait releases it so begin and end can
    	// proceed.
    	for (;;) {
			synchronized(this) {
				// buscar transacción mas cercana a expirar
				TdiDatabaseTransaction next = findNextTransaction();
				if (next==null) {
					// no hay transacciones, esperar indefinidamente
					try {
						wait();
					}catch (InterruptedException ie) {
						// nothing to do, la primera transaccion ya no se tiene
					}
				}else {
					// Time left before expiry: created at 1000 ms with a max of 500 ms, at 1200 ms
					// this is 300 ms of waiting.
					long remaind = next.getCreationTime()+next.getMaxLockTime()-System.currentTimeMillis();
					if (remaind<=0) {
						// ya expiro, se siguen buscando transacciones expiradas
						try {
							// Errors from destroy are ignored, and the loop searches again at once
							// without waiting. The killer takes the transaction over first, since
							// only its owner thread may reach the connection.
							next.setOwner(this);
							next.destroy();
						}catch (Exception e) {};
					}else {
						try {
							// esperar el tiempo restante para que expire la primera trans.
							wait(remaind);
						}catch (InterruptedException ie) {
							// nothing to do, la primera transaccion ya no se tiene
						}
					}
				}
			}		
	    }
    }
    
    /**
     * Método que busca en todas las transacciones la que posee el
     * menor tiempo restante para excederse a su tiempo máximo
     * @return TdiDatabaseTransaction con la transacción
     */
    private TdiDatabaseTransaction findNextTransaction() {
		synchronized (this) {
			long currentTime = System.currentTimeMillis();
			TdiDatabaseTransaction next = null;
			long nextVal = Long.MAX_VALUE;
			for (int i=0;i<_transactions.size();i++) {
				TdiDatabaseTransaction trans = (TdiDatabaseTransaction)_transactions.elementAt(i);
				long remaind = trans.getCreationTime()+trans.getMaxLockTime()-currentTime;
				// Checking next==null picks the first transaction even when its remaining time is
				// not below Long.MAX_VALUE; on a tie the earlier one in the list wins.
				if (next==null || remaind < nextVal) {
				    nextVal = remaind;
				    next = trans;
				}
			}
			
			return next;
		}	    
    }
}
