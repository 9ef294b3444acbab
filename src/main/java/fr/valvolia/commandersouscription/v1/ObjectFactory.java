package fr.valvolia.commandersouscription.v1;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the fr.valvolia.commandersouscription.v1
 * package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Both QNames share the namespace URI ending in v1.1, while the package name ends in v1. The
	 * URI must match the service schema exactly, or elements will not bind.
	 */
	private final static QName _CommanderSouscription_QNAME = new QName(
			"http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1",
			"commanderSouscription");

	private final static QName _CommanderSouscriptionResponse_QNAME = new QName(
			"http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1",
			"commanderSouscriptionResponse");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: fr.valvolia.commandersouscription.v1
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link CommanderSouscriptionType }
	 * 
	 */
	public CommanderSouscriptionType createCommanderSouscriptionType() {
		// Each create method returns a fresh, empty instance with every field null or at its
		// default value.
		return new CommanderSouscriptionType();
	}

	/**
	 * Create an instance of {@link CommanderSouscriptionResponseType }
	 * 
	 */
	public CommanderSouscriptionResponseType createCommanderSouscriptionResponseType() {
		return new CommanderSouscriptionResponseType();
	}

	/**
	 * Create an instance of {@link AdresseAfnorType }
	 * 
	 */
	public AdresseAfnorType createAdresseAfnorType() {
		return new AdresseAfnorType();
	}

	/**
	 * Create an instance of {@link AutoReleveType }
	 * 
	 */
	public AutoReleveType createAutoReleveType() {
		return new AutoReleveType();
	}

	/**
	 * Create an instance of {@link ClientFinalType }
	 * 
	 */
	public ClientFinalType createClientFinalType() {
		return new ClientFinalType();
	}

	/**
	 * Create an instance of {@link CoordonneesContactType }
	 * 
	 */
	public CoordonneesContactType createCoordonneesContactType() {
		return new CoordonneesContactType();
	}

	/**
	 * Create an instance of {@link CreneauType }
	 * 
	 */
	public CreneauType createCreneauType() {
		return new CreneauType();
	}

	/**
	 * Create an instance of {@link CreneauxType }
	 * 
	 */
	public CreneauxType createCreneauxType() {
		return new CreneauxType();
	}

	/**
	 * Create an instance of {@link DemandeChangementFrnType }
	 * 
	 */
	public DemandeChangementFrnType createDemandeChangementFrnType() {
		return new DemandeChangementFrnType();
	}

	/**
	 * Create an instance of {@link DemandeDonneesGeneralesType }
	 * 
	 */
	public DemandeDonneesGeneralesType createDemandeDonneesGeneralesType() {
		return new DemandeDonneesGeneralesType();
	}

	/**
	 * Create an instance of {@link DemandeMiseEnServiceType }
	 * 
	 */
	public DemandeMiseEnServiceType createDemandeMiseEnServiceType() {
		return new DemandeMiseEnServiceType();
	}

	/**
	 * Create an instance of {@link DemandeMiseSousTensionPourEssaiType }
	 * 
	 */
	public DemandeMiseSousTensionPourEssaiType createDemandeMiseSousTensionPourEssaiType() {
		return new DemandeMiseSousTensionPourEssaiType();
	}

	/**
	 * Create an instance of {@link DemandePremiereMiseEnServiceType }
	 * 
	 */
	public DemandePremiereMiseEnServiceType createDemandePremiereMiseEnServiceType() {
		return new DemandePremiereMiseEnServiceType();
	}

	/**
	 * Create an instance of {@link DemandeType }
	 * 
	 */
	public DemandeType createDemandeType() {
		return new DemandeType();
	}

	/**
	 * Create an instance of {@link DenivelePuissancesType }
	 * 
	 */
	public DenivelePuissancesType createDenivelePuissancesType() {
		return new DenivelePuissancesType();
	}

	/**
	 * Create an instance of {@link DisponibiliteType }
	 * 
	 */
	public DisponibiliteType createDisponibiliteType() {
		return new DisponibiliteType();
	}

	/**
	 * Create an instance of {@link DureeType }
	 * 
	 */
	public DureeType createDureeType() {
		return new DureeType();
	}

	/**
	 * Create an instance of {@link IndexType }
	 * 
	 */
	public IndexType createIndexType() {
		return new IndexType();
	}

	/**
	 * Create an instance of {@link InterlocuteurClientType }
	 * 
	 */
	public InterlocuteurClientType createInterlocuteurClientType() {
		return new InterlocuteurClientType();
	}

	/**
	 * Create an instance of {@link InterlocuteurInterventionType }
	 * 
	 */
	public InterlocuteurInterventionType createInterlocuteurInterventionType() {
		return new InterlocuteurInterventionType();
	}

	/**
	 * Create an instance of {@link InterventionPlanificationSurSiteType }
	 * 
	 */
	public InterventionPlanificationSurSiteType createInterventionPlanificationSurSiteType() {
		// This returns the type from this package, which is not the fr.melrinex type that
		// InterventionPlanificationType.setSurSite accepts.
		return new InterventionPlanificationSurSiteType();
	}

	/**
	 * Create an instance of {@link InterventionPlanificationType }
	 * 
	 */
	public InterventionPlanificationType createInterventionPlanificationType() {
		return new InterventionPlanificationType();
	}

	/**
	 * Create an instance of {@link LongueUtilisationType }
	 * 
	 */
	public LongueUtilisationType createLongueUtilisationType() {
		return new LongueUtilisationType();
	}

	/**
	 * Create an instance of {@link OperationsType }
	 * 
	 */
	public OperationsType createOperationsType() {
		return new OperationsType();
	}

	/**
	 * Create an instance of {@link PersonneMoraleRestreinteType }
	 * 
	 */
	public PersonneMoraleRestreinteType createPersonneMoraleRestreinteType() {
		return new PersonneMoraleRestreinteType();
	}

	/**
	 * Create an instance of {@link PersonneMoraleType }
	 * 
	 */
	public PersonneMoraleType createPersonneMoraleType() {
		return new PersonneMoraleType();
	}

	/**
	 * Create an instance of {@link PersonnePhysiqueType }
	 * 
	 */
	public PersonnePhysiqueType createPersonnePhysiqueType() {
		return new PersonnePhysiqueType();
	}

	/**
	 * Create an instance of {@link PrestationsType }
	 * 
	 */
	public PrestationsType createPrestationsType() {
		return new PrestationsType();
	}

	/**
	 * Create an instance of {@link PrestationType }
	 * 
	 */
	public PrestationType createPrestationType() {
		return new PrestationType();
	}

	/**
	 * Create an instance of {@link ProductionAutonomeType }
	 * 
	 */
	public ProductionAutonomeType createProductionAutonomeType() {
		return new ProductionAutonomeType();
	}

	/**
	 * Create an instance of {@link PuissanceParClassesTemporellesType }
	 * 
	 */
	public PuissanceParClassesTemporellesType createPuissanceParClassesTemporellesType() {
		return new PuissanceParClassesTemporellesType();
	}

	/**
	 * Create an instance of {@link PuissanceParClasseTemporelleType }
	 * 
	 */
	public PuissanceParClasseTemporelleType createPuissanceParClasseTemporelleType() {
		return new PuissanceParClasseTemporelleType();
	}

	/**
	 * Create an instance of {@link PuissanceType }
	 * 
	 */
	public PuissanceType createPuissanceType() {
		return new PuissanceType();
	}

	/**
	 * Create an instance of {@link ReferencesDiscoType }
	 * 
	 */
	public ReferencesDiscoType createReferencesDiscoType() {
		// This returns the type from this package, which is not the fr.melrinex type that
		// OperationsType.setReferencesDisco accepts.
		return new ReferencesDiscoType();
	}

	/**
	 * Create an instance of {@link ReleveClassesTemporellesType }
	 * 
	 */
	public ReleveClassesTemporellesType createReleveClassesTemporellesType() {
		return new ReleveClassesTemporellesType();
	}

	/**
	 * Create an instance of {@link ReleveClasseTemporelleType }
	 * 
	 */
	public ReleveClasseTemporelleType createReleveClasseTemporelleType() {
		return new ReleveClasseTemporelleType();
	}

	/**
	 * Create an instance of {@link ReleveGrilleType }
	 * 
	 */
	public ReleveGrilleType createReleveGrilleType() {
		return new ReleveGrilleType();
	}

	/**
	 * Create an instance of {@link StructureTarifaireType }
	 * 
	 */
	public StructureTarifaireType createStructureTarifaireType() {
		return new StructureTarifaireType();
	}

	/**
	 * Create an instance of {@link JAXBElement
	 * }{@code <}{@link CommanderSouscriptionType }{@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}
	 *         {@link CommanderSouscriptionType }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1", name = "commanderSouscription")
	public JAXBElement<CommanderSouscriptionType> createCommanderSouscription(
			CommanderSouscriptionType value) {
		// The scope is null, so this is a global element. The declared type is
		// CommanderSouscriptionType.class, which JAXB uses to decide whether xsi:type is needed.
		return new JAXBElement<CommanderSouscriptionType>(_CommanderSouscription_QNAME,
				CommanderSouscriptionType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement
	 * }{@code <}{@link CommanderSouscriptionResponseType }{@code >}}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}
	 *         {@link CommanderSouscriptionResponseType }{@code >}}
	 */
	@XmlElementDecl(namespace = "http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1", name = "commanderSouscriptionResponse")
	public JAXBElement<CommanderSouscriptionResponseType> createCommanderSouscriptionResponse(
			CommanderSouscriptionResponseType value) {
		// This is the same pattern for the response root element. The QName must stay equal to the
		// name given in @XmlElementDecl above.
		return new JAXBElement<CommanderSouscriptionResponseType>(_CommanderSouscriptionResponse_QNAME,
				CommanderSouscriptionResponseType.class, null, value);
	}

}
