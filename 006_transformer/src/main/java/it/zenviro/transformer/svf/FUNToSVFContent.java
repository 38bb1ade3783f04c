/*
 * Runs a FUN on the connection and turns the XML answer into an SVF content object. The raw event
 * reader is wrapped by the setup reader, then the variables reader, then the message reader, and
 * the SVF parser reads from the outermost one. After parsing, the setup, variables and messages
 * gathered by the wrappers, plus the statement's debug info, are copied onto the result. A
 * connection must be set, through the constructor or the setter, before transform is called.
 */
package it.zenviro.transformer.svf;

import com.telbetix.telbetix.connector.Connection;
import com.telbetix.telbetix.connector.PreparedStatement;
import com.telbetix.telbetix.connector.TelbeTixException;
import com.telbetix.telbetix.connector.fun.FUN;

import it.zenviro.loocup.connector.reader.MessageEventReader;
import it.zenviro.loocup.connector.reader.SetupEventReader;
import it.zenviro.loocup.connector.reader.VariablesEventReader;
import it.zenviro.transformer.ConversionException;
import it.zenviro.transformer.util.XMLUtils;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FUNToSVFContent {
	
	private Connection connection;
	private static final Logger LOGGER = LoggerFactory.getLogger(FUNToSVFContent.class);

	public FUNToSVFContent() {
		super();
	}

	public FUNToSVFContent(Connection connection) {
		super();
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public TelbetixSVF transform(FUN fun) {
		
		TelbetixSVF telbetixSVF = null;
		
		LOGGER.trace("Transforming fun: {}",fun);
        PreparedStatement preparedStatement = getConnection().prepareStatement(fun);
        MessageEventReader messageEventReader = null;
        try {
        	XMLEventReader xmlEventReader = preparedStatement.executeQuery();
            SetupEventReader setupXMLEventReader = new SetupEventReader(xmlEventReader);
            VariablesEventReader varXMLEventReader = new VariablesEventReader(setupXMLEventReader);
            messageEventReader = new MessageEventReader(varXMLEventReader);
            telbetixSVF = XMLToTelbetixSVF.toTelbetixSVF(messageEventReader);
            // The message reader is flushed before its messages are taken, so this order must be
            // kept.
            messageEventReader.flush();
            telbetixSVF.setMessages(messageEventReader.getMessages());
	        telbetixSVF.setSetup(setupXMLEventReader.getSetup());
	        telbetixSVF.setVariables(varXMLEventReader.getSetupVariables());
            telbetixSVF.setDebugInfo(preparedStatement.getDebugInfo());
        } catch (XMLStreamException ex) {
            // The statement's answer is fetched as an XML string to build the ConversionException,
            // which is logged and rethrown unchecked, since transform declares no checked
            // exceptions.
            ConversionException exception = XMLUtils.getConversionException(ex, preparedStatement.executeToXMLString());
            LOGGER.error(null, exception);
            throw exception;
        } catch (TelbeTixException ex) {
            LOGGER.error(null, ex);
            throw ex;
        } finally {
            // The outermost reader is closed on both success and failure. A close error is only
            // logged, so it cannot replace an exception already being thrown.
            try {
                if (null != messageEventReader) messageEventReader.close();
            } catch (XMLStreamException e) {
            	LOGGER.error(e.getMessage());
            }
        }
        
		return telbetixSVF;
	}

}
